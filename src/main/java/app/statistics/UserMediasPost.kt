/*
 * Posts it.body() to liveData; Retrofit returns null there for unsuccessful responses, and
 * observers receive that null.
 */
package app.statistics

import androidx.lifecycle.MutableLiveData
import com.melvibex.asdk.models.UserMediasResponseModel
import retrofit2.Response

internal fun UserMediasPost(liveData: MutableLiveData<UserMediasResponseModel?>, it: Response<UserMediasResponseModel>) {
    liveData.postValue(it.body())
}
