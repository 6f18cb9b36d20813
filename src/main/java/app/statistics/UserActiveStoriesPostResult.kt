/*
 * Holds a list of stories and sets it on the LiveData when invoked, notifying its active
 * observers.
 */
package app.statistics

import androidx.lifecycle.MutableLiveData
import com.melvibex.asdk.database.models.StoryModel

internal class UserActiveStoriesPostResult(
    private val liveData: MutableLiveData<List<StoryModel>>,
    private val stories: List<StoryModel>
) {
    operator fun invoke() {
        liveData.value = stories
    }

}
