/*
 * Posts value to liveData unchanged; postValue allows calling from any thread.
 */
package app.statistics

import androidx.lifecycle.MutableLiveData
import com.melvibex.asdk.database.models.MediaModel

internal fun Top5MediasPost(liveData: MutableLiveData<List<MediaModel>>, value: List<MediaModel>) {
    liveData.postValue(value)
}
