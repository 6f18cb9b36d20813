/*
 * Holds a list of user stats and sets it on the LiveData when invoked, replacing the previous
 * value.
 */
package app.statistics

import androidx.lifecycle.MutableLiveData
import com.melvibex.asdk.database.models.UserStatsModel

internal class UserStatsPostResult(
    private val liveData: MutableLiveData<List<UserStatsModel>>,
    private val stats: List<UserStatsModel>,
) {
    operator fun invoke() {
       liveData.value = stats
    }
}
