package app.statistics

import androidx.lifecycle.t_2
import com.melvibex.asdk.models.UserMediasResponseModel
import retrofit2.Response

/**
 * body() is null for an unsuccessful response, so null can arrive.
 */
internal fun UserMediasPost(liveData: t_2<UserMediasResponseModel?>, it: Response<UserMediasResponseModel>) {
    liveData.p(it.body())
}
