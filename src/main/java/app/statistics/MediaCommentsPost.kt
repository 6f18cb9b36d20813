/*
 * Posts the response body to liveData; the body is null on unsuccessful responses.
 */
package app.statistics

import androidx.lifecycle.MutableLiveData
import com.melvibex.asdk.models.CommentsResponseModel
import retrofit2.Response

internal fun MediaCommentsPost(liveData: MutableLiveData<CommentsResponseModel?>, it: Response<CommentsResponseModel>) {
    liveData.postValue(it.body())
}
