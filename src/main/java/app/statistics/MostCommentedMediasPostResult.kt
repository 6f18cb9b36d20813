/*
 * Holds a list of media items and sets it on the LiveData when invoked.
 */
package app.statistics

import androidx.lifecycle.MutableLiveData
import com.melvibex.asdk.database.models.MediaModel

internal class MostCommentedMediasPostResult(
    private val liveData: MutableLiveData<List<MediaModel>>,
    private val medias: List<MediaModel>,
) {
    operator fun invoke() {
       liveData.value = medias
    }
}
