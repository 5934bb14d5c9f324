/*
 * Sits in the OkHttp interceptor chain handed to AppProvider.provideRetrofit and inspects every
 * response body for a missing_data flag. A notification is its only side effect; the response
 * itself is passed on unchanged.
 */
package app.network

import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.notifications.NotificationChannels
import com.obrivio.fanblitz.R
import okhttp3.Interceptor
import okhttp3.Response
import org.json.JSONObject

/**
 * [Interceptor] that tells the user, with a notification on the announcements channel, when a
 * response carries missing_data = true (the server lacks some scores or games). The response is
 * passed on unchanged.
 */
class MissingDataResponseInterceptor(
    private val context: Context,
    private val notificationChannels: NotificationChannels
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        // The body is peeked, so the converter still reads all of it.
        val body = response.peekBody(Long.MAX_VALUE).string()
        // isSuccessful covers codes 200 to 299. The startsWith check keeps array and plain-text
        // bodies away from JSONObject, but a body that starts with { and isn't valid JSON still
        // makes JSONObject throw out of intercept. optBoolean gives false when the key is absent.
        if (response.isSuccessful && body.startsWith("{") && JSONObject(body).optBoolean("missing_data")) {
            // On Android 8 and later a notification needs an existing channel, so the channel id
            // comes from the announcement channel.
            val notification = NotificationCompat.Builder(context, notificationChannels.announcementChannel.id)
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setContentTitle(context.getString(R.string.missing_data_notification_title))
                .setContentText(context.getString(R.string.missing_data_notification_text))
                .setPriority(notificationChannels.announcementsPriority)
                .build()
            // One id, so repeated responses update the same notification.
            NotificationManagerCompat.from(context).notify(MISSING_DATA_NOTIFICATION_ID, notification)
        }
        return response
    }

    companion object {
        private const val MISSING_DATA_NOTIFICATION_ID = 1
    }
}
