/*
 * Holds a list of users and, when invoked on the main thread, sets it as the LiveData value that
 * observers receive.
 */
package app.statistics

import androidx.lifecycle.MutableLiveData
import com.melvibex.asdk.database.models.EngagedUserWithMetadataModel

internal class FollowersPostResult(
    private val liveData: MutableLiveData<List<EngagedUserWithMetadataModel>>,
    private val users: List<EngagedUserWithMetadataModel>,
) {
    operator fun invoke() {
       liveData.value = users
    }
}
