/*
 * Publishes a stored list of story view counts to the LiveData when invoked; repeated calls
 * republish the same list.
 */
package app.statistics

import androidx.lifecycle.MutableLiveData
import com.melvibex.asdk.database.models.UserStoryViewCountModel

internal class MostViewedCountPostResult(
    private val liveData: MutableLiveData<List<UserStoryViewCountModel>>,
    private val counts: List<UserStoryViewCountModel>,
) {
    operator fun invoke() {
       liveData.value = counts
    }
}
