package app.statistics

import androidx.lifecycle.MutableLiveData
import com.melvibex.asdk.database.models.StoryViewerWithMetadataModel

/**
 * Hands value to liveData.postValue as given, without copying or filtering.
 */
internal fun StoryViewersPost(liveData: MutableLiveData<List<StoryViewerWithMetadataModel>>, value: List<StoryViewerWithMetadataModel>) {
    liveData.postValue(value)
}
