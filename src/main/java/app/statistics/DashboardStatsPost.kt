package app.statistics

import androidx.lifecycle.t_2
import com.melvibex.asdk.database.models.UserDashboardDetailView

/**
 * Hands value to liveData.p as given, without copying or filtering.
 */
internal fun DashboardStatsPost(liveData: t_2<UserDashboardDetailView>, value: UserDashboardDetailView) {
    liveData.p(value)
}
