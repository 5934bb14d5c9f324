package com.obrivio.fanblitz.service.service

import app.userdata.UserPreferences
import com.obrivio.fanblitz.view.ui.MainApplication
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import javax.inject.Inject

class FanBlitzFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Only set inside onNewToken; reading it earlier throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var userManager: UserPreferences

    override fun onDeletedMessages() {
        super.onDeletedMessages()
    }

    /**
     * Injection happens here rather than in onCreate, so userManager stays unset until the platform
     * issues a new token.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)

        (this.application as MainApplication)
                .component
                .inject(this)

        /*
         * Get Firebase FCM Token Generated
         */
        FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(TokenResultListener)
    }

    override fun onMessageSent(msgId: String) {
        super.onMessageSent(msgId)
    }

    override fun onSendError(msgId: String, exception: Exception) {
        super.onSendError(msgId, exception)
    }

    // Only reads the token; it is not forwarded anywhere.
    private object TokenResultListener : OnSuccessListener<InstanceIdResult> {
        override fun onSuccess(result: InstanceIdResult) {
            result.token
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {

    }
}
