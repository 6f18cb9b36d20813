package app.statistics

import androidx.lifecycle.t_2
import com.melvibex.asdk.database.models.EngagedUserBookmarkedWithMetadataModel

/**
 * Hands value to liveData.p as given, without copying or filtering.
 */
internal fun FavUsersPost(liveData: t_2<List<EngagedUserBookmarkedWithMetadataModel>>, value: List<EngagedUserBookmarkedWithMetadataModel>) {
    liveData.p(value)
}
