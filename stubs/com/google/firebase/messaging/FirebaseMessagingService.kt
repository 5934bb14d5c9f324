// Stand-in for Firebase Cloud Messaging (not served; no Firebase here): no message arrives; starting
// the service hands it the instance's token through onNewToken.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.google.firebase.iid.FirebaseInstanceId

class RemoteMessage

open class FirebaseMessagingService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Every start calls onNewToken here; the real service calls it only when a new token is
        // issued.
        onNewToken(FirebaseInstanceId.getInstance().instanceId.result!!.token)
        stopSelf(startId)
        return START_NOT_STICKY
    }

    open fun onNewToken(token: String) {}
    open fun onMessageReceived(message: RemoteMessage) {}
    open fun onDeletedMessages() {}
    open fun onMessageSent(msgId: String) {}
    open fun onSendError(msgId: String, exception: Exception) {}
}
