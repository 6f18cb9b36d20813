/*
 * On API 26 and later, creates the channel the first time it is missing. It then builds an
 * auto-cancelling notification whose tap launches MainActivity and posts it under an id taken from
 * the title's hash. The channel's user-visible name is the title of whichever notification created
 * it.
 */
package notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.melvibex.app.R
import com.melvibex.app.view.activities.MainActivity

/**
 * Posts the app's notifications about followers, each opening MainActivity.
 */
object InAppNotificationManager {
    private const val CHANNEL_ID = "Notifications"

    fun showNotification(context: Context, title: String, text: String) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT))
        }
        val contentIntent = PendingIntent.getActivity(
            context, 0, Intent(context, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setContentTitle(title)
            .setContentText(text)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .build()
        // Notifications with equal titles share an id, so a later one replaces the one still
        // shown, while different titles stack.
        manager.notify(title.hashCode(), notification)
    }
}
