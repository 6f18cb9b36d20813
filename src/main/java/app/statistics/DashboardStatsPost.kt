package app.statistics

import androidx.lifecycle.MutableLiveData
import com.melvibex.asdk.database.models.UserDashboardDetailView

/**
 * Hands value to liveData.postValue as given, without copying or filtering.
 */
internal fun DashboardStatsPost(liveData: MutableLiveData<UserDashboardDetailView>, value: UserDashboardDetailView) {
    liveData.postValue(value)
}
