/*
 * When invoked, reads the Retrofit response currently stored in the reference holder and publishes
 * its body to the LiveData.
 */
package app.statistics

import androidx.lifecycle.MutableLiveData
import com.melvibex.asdk.models.UserStoryViewerResponseModel
import kotlin.jvm.internal.Ref
import retrofit2.Response

internal class UserStoryViewersPostResult(
    private val liveData: MutableLiveData<UserStoryViewerResponseModel>,
    private val response: Ref.ObjectRef<Response<UserStoryViewerResponseModel>>,
) {
    operator fun invoke() {
       // A non-2xx status yields a null body, which is published as null.
       liveData.value = response.element.body()
    }
}
