/*
 * Delivers a media-likers response to result: whatever body Retrofit parsed is posted, and that is
 * null for an unsuccessful status. onFailure logs the error and its stack trace, and leaves result
 * untouched.
 */
package app.statistics

import android.util.Log
import androidx.lifecycle.MutableLiveData
import retrofit2.Callback
import com.melvibex.asdk.models.MediaLikersResponseModel
import retrofit2.Call
import retrofit2.Response

class MediaLikersCallback(private val result: MutableLiveData<MediaLikersResponseModel?>) : Callback<MediaLikersResponseModel?> {

    override fun onFailure(call: Call<MediaLikersResponseModel?>, t: Throwable) {
        Log.d("userDetail", t.getLocalizedMessage() ?: t.toString())
        t.printStackTrace()
    }

    override fun onResponse(call: Call<MediaLikersResponseModel?>, response: Response<MediaLikersResponseModel?>) {
        val model = response.body()
        result.postValue(model)
    }
}
