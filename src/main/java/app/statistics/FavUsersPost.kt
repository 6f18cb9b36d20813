package app.statistics

import androidx.lifecycle.MutableLiveData
import com.melvibex.asdk.database.models.EngagedUserBookmarkedWithMetadataModel

/**
 * Hands value to liveData.postValue as given, without copying or filtering.
 */
internal fun FavUsersPost(liveData: MutableLiveData<List<EngagedUserBookmarkedWithMetadataModel>>, value: List<EngagedUserBookmarkedWithMetadataModel>) {
    liveData.postValue(value)
}
