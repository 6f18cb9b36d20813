/*
 * Forwards a follow-requests response to result through postValue, which may be called from any
 * thread. The posted body is null when Retrofit parsed none, as on an error status. Failures are
 * only logged and post nothing.
 */
package app.statistics

import android.util.Log
import androidx.lifecycle.MutableLiveData
import retrofit2.Callback
import com.melvibex.asdk.models.FollowRequestsResponseModel
import retrofit2.Call
import retrofit2.Response

class FollowRequestsCallback(private val result: MutableLiveData<FollowRequestsResponseModel?>) : Callback<FollowRequestsResponseModel?> {
    override fun onFailure(call: Call<FollowRequestsResponseModel?>, t: Throwable) {
        Log.d("userDetail", t.getLocalizedMessage() ?: t.toString())
        t.printStackTrace()
    }

    override fun onResponse(call: Call<FollowRequestsResponseModel?>, response: Response<FollowRequestsResponseModel?>) {
        result.postValue(response.body())
    }


}
