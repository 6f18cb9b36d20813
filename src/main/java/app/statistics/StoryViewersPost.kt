package app.statistics

import androidx.lifecycle.t_2
import com.melvibex.asdk.database.models.StoryViewerWithMetadataModel

/**
 * Hands value to liveData.p as given, without copying or filtering.
 */
internal fun StoryViewersPost(liveData: t_2<List<StoryViewerWithMetadataModel>>, value: List<StoryViewerWithMetadataModel>) {
    liveData.p(value)
}
