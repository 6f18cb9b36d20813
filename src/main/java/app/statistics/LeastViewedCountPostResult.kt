/*
 * Keeps a list of story view counts and sets it on the LiveData when invoked, replacing any
 * earlier list.
 */
package app.statistics

import androidx.lifecycle.MutableLiveData
import com.melvibex.asdk.database.models.UserStoryViewCountModel

internal class LeastViewedCountPostResult(
    private val liveData: MutableLiveData<List<UserStoryViewCountModel>>,
    private val counts: List<UserStoryViewCountModel>,
) {
    operator fun invoke() {
       liveData.value = counts
    }
}
