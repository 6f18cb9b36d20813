/*
 * Delivers a stored list of users to the LiveData when invoked; an empty list is published as is,
 * not skipped.
 */
package app.statistics

import androidx.lifecycle.MutableLiveData
import com.melvibex.asdk.database.models.EngagedUserWithMetadataModel

internal class MostCommentNotFollowPostResult(
    private val liveData: MutableLiveData<List<EngagedUserWithMetadataModel>>,
    private val users: List<EngagedUserWithMetadataModel>,
) {
    operator fun invoke() {
       liveData.value = users
    }
}
