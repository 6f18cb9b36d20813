package app.statistics

import androidx.lifecycle.t_2
import com.melvibex.asdk.models.queryhashmodels.MediaListResponseModel
import retrofit2.Response

/**
 * Passes the body on without checking whether the response succeeded.
 */
internal fun UserMediasQueryHashPost(liveData: t_2<MediaListResponseModel>, it: Response<MediaListResponseModel>) {
    liveData.p(it.body())
}
