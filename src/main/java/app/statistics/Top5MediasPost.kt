package app.statistics

import androidx.lifecycle.t_2
import com.melvibex.asdk.database.models.MediaModel

/**
 * Passes the list as given, neither sorting it nor trimming it to five.
 */
internal fun Top5MediasPost(liveData: t_2<List<MediaModel>>, value: List<MediaModel>) {
    liveData.p(value)
}
