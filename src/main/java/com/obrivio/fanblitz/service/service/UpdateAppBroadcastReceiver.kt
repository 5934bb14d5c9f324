/*
 * Opens the app's store page at AppConfig.playStoreUrl whenever a broadcast arrives, ignoring the
 * contents of the received intent.
 */
package com.obrivio.fanblitz.service.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.config.AppConfig

class UpdateAppBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // The new-task flag is needed because a receiver's context is not an activity.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.playStoreUrl))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
