package app.statistics

import androidx.lifecycle.MutableLiveData
import com.melvibex.asdk.database.models.EngagedUserWithMetadataModel

/**
 * Hands value to liveData.postValue as given, without copying or filtering.
 */
internal fun EngagedUsersPost(liveData: MutableLiveData<List<EngagedUserWithMetadataModel>>, value: List<EngagedUserWithMetadataModel>) {
    liveData.postValue(value)
}
