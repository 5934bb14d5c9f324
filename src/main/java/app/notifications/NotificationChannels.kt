/*
 * Defines two Android notification channels and registers them with the system on API 26 (Oreo)
 * and later. Each ChannelSpec holds an id, name, description and importance, and builds a
 * NotificationChannel with lights and vibration turned off. createChannels looks up the
 * NotificationManager and registers both specs, doing nothing on older versions.
 */
package app.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES
import com.obrivio.fanblitz.R

class NotificationChannels(private val context: Context) {

    class ChannelSpec(val id: String,
                      private val name: String,
                      private val description: String,
                      private val importance: Int) {


        fun createChannel(notificationManager: NotificationManager) {
            // Channels require API 26 or later, so callers must check the SDK level first, as
            // createChannels does.
            if (SDK_INT < VERSION_CODES.O) {
                throw RuntimeException("I don't think you meant to call this...")
            }
            // Registering an id that already exists updates its name and description instead of
            // adding a second channel, so repeated calls are harmless.
            notificationManager.createNotificationChannel(buildChannel())
        }

        fun buildChannel(): NotificationChannel {
            if (SDK_INT < VERSION_CODES.O) {
                throw RuntimeException("I don't think you meant to call this...")
            }
            return NotificationChannel(id, name, importance).apply {
                // The qualified this is needed because NotificationChannel's own description
                // property shadows the spec's field inside apply.
                this.description = this@ChannelSpec.description
                this.enableLights(false)
                this.enableVibration(false)
            }
        }
    }

    val announcementChannel = ChannelSpec(
            id = context.getString(R.string.annoucements_notification_channel_id),
            name = "Announcements",
            description = "Announcements from the GameDay team about updates to the app.",
            importance = NotificationManager.IMPORTANCE_DEFAULT
    )

    /**
     * This spec is private, so outside code can register it only through createChannels.
     */
    private val pickGamesChannel = ChannelSpec(
            id = context.getString(R.string.pick_games_reminder_notification_channel_id),
            name = "NFL reminder",
            description = "Remind you to pick NFL games before they begin.",
            importance = NotificationManager.IMPORTANCE_DEFAULT
    )

    val announcementsPriority = 1
    val pickGamesPriority = 1

    fun createChannels() {
        if (SDK_INT < VERSION_CODES.O) {
            return
        }

        val notificationManager: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        announcementChannel.createChannel(notificationManager)
        pickGamesChannel.createChannel(notificationManager)
    }
}
