/*
 * Retrofit callback for a user story request: a response is published to the LiveData, while a
 * failure is only logged, leaving the LiveData's value untouched.
 */
package app.statistics

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.melvibex.asdk.models.UserStoryResponseModel
import retrofit2.Callback
import retrofit2.Call
import retrofit2.Response

class UserStoryResponseCallback internal constructor(
    private val liveData: MutableLiveData<UserStoryResponseModel>,
) : Callback<UserStoryResponseModel> {

    override fun onFailure(call: Call<UserStoryResponseModel>, t: Throwable) {
        // Log.d rejects a null message, so fall back to the throwable's description
        Log.d("userDetail", t.localizedMessage ?: t.toString())
        t.printStackTrace()
    }

    override fun onResponse(
        call: Call<UserStoryResponseModel>,
        response: Response<UserStoryResponseModel>,
    ) {
        // body() is null for non-2xx responses, so an error status sets the observed value to
        // null.
        liveData.value = response.body()
    }
}
