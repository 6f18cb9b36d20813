/*
 * Delivers a TimelineModel response to result: each body is first logged as JSON under the
 * getUserTimeline tag, then posted, including null when none was parsed. Failures are logged
 * without posting anything.
 */
package app.statistics

import android.util.Log
import androidx.lifecycle.MutableLiveData
import retrofit2.Callback
import com.melvibex.asdk.models.TimelineModel
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Response

class TimelineCallback(private val result: MutableLiveData<TimelineModel?>) : Callback<TimelineModel?> {

    override fun onFailure(call: Call<TimelineModel?>, t: Throwable) {
        Log.d("userDetail", t.getLocalizedMessage() ?: t.toString())
        t.printStackTrace()
    }

    override fun onResponse(call: Call<TimelineModel?>, response: Response<TimelineModel?>) {
        Log.d("getUserTimeline", Gson().toJson(response.body()))
        result.postValue(response.body())
    }
}
