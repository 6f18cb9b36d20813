/*
 * Turns a raw network response into a FeedModel: the body is re-serialized with Gson, reparsed as
 * a JSONObject, and walked down data.user.edge_owner_to_timeline_media to read paging info and one
 * FeedNodeModel per edge. onFailure only logs, so observers of result see nothing on a network
 * failure, while onResponse always posts a model, even when parsing stops partway.
 */
package app.statistics

import android.util.Log
import androidx.lifecycle.MutableLiveData
import retrofit2.Callback
import com.melvibex.asdk.models.FeedModel
import com.melvibex.asdk.models.FeedNodeModel
import com.google.gson.Gson
import java.util.ArrayList
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

class FeedCallback(private val result: MutableLiveData<FeedModel?>) : Callback<Any> {

    override fun onFailure(call: Call<Any>, t: Throwable) {
        Log.d("userDetail", t.getLocalizedMessage() ?: t.toString())
        t.printStackTrace()
    }

    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        val model = FeedModel()
        try {
            // The body is typed Any, so it is turned back into JSON text and walked with org.json
            // getters, each of which throws when its key is missing.
            val json = Gson().toJson(response.body())

            val `object` = JSONObject(json)
            val timeline = `object`.getJSONObject("data").getJSONObject("user").getJSONObject("edge_owner_to_timeline_media")
            model.hasNextPage = timeline.getJSONObject("page_info").getBoolean("has_next_page")
            if (model.hasNextPage == true)
                model.endCursor = timeline.getJSONObject("page_info").getString("end_cursor")

            // The list is created before edges are read, so a feed with zero edges still posts an
            // empty, non-null list.
            model.feedItems = ArrayList<FeedNodeModel>()
            val edges = timeline.getJSONArray("edges")
            val size = edges.length()
            if (size > 0) {
                for (i in 0 until size) {
                    val item = FeedNodeModel()
                    val node = edges.getJSONObject(i).getJSONObject("node")
                    item.__typename = node.getString("__typename")
                    item.id = node.getString("id")
                    item.isVideo = node.getBoolean("is_video")
                    item.sourceUrl = node.getString("display_url")
                    // Example: two thumbnail_resources entries yield the first one's src, while an
                    // empty or absent array leaves this empty for the fallbacks below.
                    var thumbnailUrl = ""
                    if (node.has("thumbnail_resources")) {
                        val thumbnails = node.getJSONArray("thumbnail_resources")
                        if (thumbnails.length() > 0)
                            thumbnailUrl = thumbnails.getJSONObject(0).getString("src")
                    }
                    // Without a thumbnail resource, use thumbnail_src, else the display image
                    if (thumbnailUrl.length == 0 && node.has("thumbnail_src"))
                        thumbnailUrl = node.getString("thumbnail_src")
                    else if (thumbnailUrl.length == 0)
                        thumbnailUrl = node.getString("display_url")
                    item.thumbnailUrl = thumbnailUrl
                    item.shortcode = node.getString("shortcode")
                    val captions = node.getJSONObject("edge_media_to_caption").getJSONArray("edges")
                    // Only the first caption edge sets text.
                    if (captions.length() > 0) {
                        val caption = captions.getJSONObject(0).getJSONObject("node")
                        item.text = caption.getString("text")
                    }
                    item.timestamp = node.getLong("taken_at_timestamp")
                    item.commentCount = node.getJSONObject("edge_media_to_comment").getInt("count")
                    model.feedItems?.add(item)
                }
            }
        } catch (e: Exception) {
            println(e)
        }
        result.postValue(model)
    }
}
