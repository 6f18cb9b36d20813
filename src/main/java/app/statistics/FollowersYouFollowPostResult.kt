/*
 * Captures a user list at construction and hands it to the LiveData only when invoked, so delivery
 * can be deferred.
 */
package app.statistics

import androidx.lifecycle.MutableLiveData
import com.melvibex.asdk.database.models.EngagedUserWithMetadataModel

internal class FollowersYouFollowPostResult(
    private val liveData: MutableLiveData<List<EngagedUserWithMetadataModel>>,
    private val users: List<EngagedUserWithMetadataModel>,
) {
    operator fun invoke() {
       liveData.value = users
    }
}
