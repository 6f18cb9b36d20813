/*
 * Feeds an asynchronous Retrofit call for friend details into a LiveData: observers receive the
 * body, or null on most failures.
 */
package app.statistics

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.melvibex.asdk.models.FriendDetailResponseModel
import retrofit2.Callback
import retrofit2.Call
import retrofit2.Response
import java.net.UnknownHostException

class FriendDetailCallback(private val liveData: MutableLiveData<FriendDetailResponseModel>) :
    Callback<FriendDetailResponseModel?> {
    override fun onFailure(call: Call<FriendDetailResponseModel?>, t: Throwable) {
        // Log.d rejects a null message, so fall back to the throwable's description
        Log.d("userDetail", t.localizedMessage ?: t.toString())
        t.printStackTrace()
        // A failed host lookup leaves the last value in place. Any other failure publishes null.
        if (t !is UnknownHostException)
            liveData.value = null
    }

    override fun onResponse(call: Call<FriendDetailResponseModel?>, response: Response<FriendDetailResponseModel?>) {
        // body() is null for a non-2xx response, so an HTTP error also reaches observers as null.
        liveData.value = response.body()
    }
}
