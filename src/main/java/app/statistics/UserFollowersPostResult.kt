/*
 * When invoked, publishes the body of the Retrofit response currently held in the shared reference
 * to the LiveData.
 */
package app.statistics

import androidx.lifecycle.MutableLiveData
import com.melvibex.asdk.models.UserFollowersResponseModel
import kotlin.jvm.internal.Ref
import retrofit2.Response

internal class UserFollowersPostResult(
    private val liveData: MutableLiveData<UserFollowersResponseModel>,
    private val response: Ref.ObjectRef<Response<UserFollowersResponseModel>>,
) {
    operator fun invoke() {
       // Unsuccessful responses have a null body, so null is published then.
       liveData.value = response.element.body()
    }
}
