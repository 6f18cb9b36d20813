/*
 * Forwards the Retrofit response body to liveData through postValue, so it can be called off the
 * main thread.
 */
package app.statistics

import androidx.lifecycle.MutableLiveData
import com.melvibex.asdk.models.queryhashmodels.MediaListResponseModel
import retrofit2.Response

internal fun UserMediasQueryHashPost(liveData: MutableLiveData<MediaListResponseModel>, it: Response<MediaListResponseModel>) {
    liveData.postValue(it.body())
}
