package app.statistics

import androidx.lifecycle.t_2
import com.melvibex.asdk.database.models.EngagedUserWithMetadataModel

/**
 * Hands value to liveData.p as given, without copying or filtering.
 */
internal fun LostUsersPost(liveData: t_2<List<EngagedUserWithMetadataModel>>, value: List<EngagedUserWithMetadataModel>) {
    liveData.p(value)
}
