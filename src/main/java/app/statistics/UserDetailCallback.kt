/*
 * Feeds user-detail results into result. A response posts its body, which is null when none was
 * parsed. A failure is logged and, unless it is an UnknownHostException, also posts null, so a
 * null value can come from either path.
 */
package app.statistics

import android.util.Log
import androidx.lifecycle.MutableLiveData
import retrofit2.Callback
import com.melvibex.asdk.models.UserResponseModel
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Response

class UserDetailCallback(private val result: MutableLiveData<UserResponseModel?>) : Callback<UserResponseModel?> {

    override fun onFailure(call: Call<UserResponseModel?>, t: Throwable) {
        Log.d("userDetail", t.getLocalizedMessage() ?: t.toString())
        t.printStackTrace()

        // Nothing is posted when the host cannot be resolved
        if (t !is UnknownHostException)
            result.postValue(null)
    }

    override fun onResponse(call: Call<UserResponseModel?>, response: Response<UserResponseModel?>) {
        result.postValue(response.body())
    }
}
