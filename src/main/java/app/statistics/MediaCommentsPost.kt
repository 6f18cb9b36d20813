package app.statistics

import androidx.lifecycle.t_2
import com.melvibex.asdk.models.CommentsResponseModel
import retrofit2.Response

/**
 * body() is null for an unsuccessful response, so null can arrive.
 */
internal fun MediaCommentsPost(liveData: t_2<CommentsResponseModel?>, it: Response<CommentsResponseModel>) {
    liveData.p(it.body())
}
