/*
 * Builds a timeline-media page as JSON, parses it with Gson into a generic structure, and hands it
 * to FeedCallback.onResponse with a dummy Call. It then reads the FeedModel posted to a LiveData.
 * The tests check the paging fields, item order, thumbnail choice and caption, and that reading
 * stops at an item that lacks a key.
 */
package app.statistics

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.melvibex.asdk.models.FeedModel
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.Call
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class FeedCallbackTest {

    private fun node(id: String, extra: String) =
        """{"node":{"__typename":"GraphImage","id":"$id","is_video":false,"display_url":"d$id",
        "shortcode":"s$id","taken_at_timestamp":100,"edge_media_to_comment":{"count":2},$extra}}"""

    private fun parse(vararg edges: String): FeedModel? {
        val json = """{"data":{"user":{"edge_owner_to_timeline_media":{
            "page_info":{"has_next_page":true,"end_cursor":"c1"},"edges":[${edges.joinToString(",")}]}}}}"""
        val result = MutableLiveData<FeedModel?>()
        @Suppress("UNCHECKED_CAST")
        val call = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Call::class.java)) { _, _, _ -> null } as Call<Any>
        FeedCallback(result).onResponse(call, Response.success(Gson().fromJson(json, Any::class.java)))
        // The result arrives through the main looper, so the looper is idled before the value is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        return result.value
    }

    @Test
    fun parsesPageWithThumbnailsAndCaption() {
        val model = parse(
            node("1", """"thumbnail_resources":[{"src":"t1"},{"src":"t1b"}],"edge_media_to_caption":{"edges":[]}"""),
            node("2", """"edge_media_to_caption":{"edges":[{"node":{"text":"hello"}}]}""")
        )!!
        assertEquals(true, model.hasNextPage)
        assertEquals("c1", model.endCursor)
        val items = model.feedItems!!
        assertEquals(listOf("1", "2"), items.map { it.id })
        // Item 1 takes the first thumbnail_resources src; item 2 has none and falls back to its
        // display_url.
        assertEquals(listOf("t1", "d2"), items.map { it.thumbnailUrl })
        assertNull(items[0].text)
        assertEquals("hello", items[1].text)
        assertEquals(2, items[1].commentCount)
    }

    @Test
    fun missingKeyKeepsItemsReadBefore() {
        val model = parse(
            node("1", """"edge_media_to_caption":{"edges":[]}"""),
            node("2", """"thumbnail_src":"ts2"""")
        )!!
        // Item 2 has no edge_media_to_caption, so reading stops there, but item 1, read before it,
        // stays in the page.
        assertEquals(listOf("1"), model.feedItems!!.map { it.id })
    }
}
