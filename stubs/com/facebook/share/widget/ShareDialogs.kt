// Stand-in for the Facebook SDK's MessageDialog and ShareDialog (not served; no Facebook here):
// canShow answers the handed `available` (false unless set); show() delivers only a handed outcome.
package com.facebook.share.widget

import android.app.Activity
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.deliver
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent

abstract class FacebookDialogBase internal constructor(private val hook: FacebookDialogBase.Hook) {
    private var callback: FacebookCallback<Sharer.Result>? = null

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<Sharer.Result>) {
        this.callback = callback
    }

    fun show(content: ShareLinkContent) {
        val outcome = hook.next ?: return
        hook.next = null
        callback?.deliver(outcome)
    }

    /** Test or run hook: whether canShow answers true, and the next show()'s outcome (a result, null to cancel, or a failure). */
    open class Hook {
        @JvmField var available = false
        @JvmField var next: Result<Sharer.Result?>? = null
        /**
         * The content type is ignored here; the real canShow checks whether that kind of content
         * can be shown on the device.
         */
        fun canShow(contentType: Class<*>) = available
    }
}

class MessageDialog(activity: Activity) : FacebookDialogBase(MessageDialog) {
    companion object : FacebookDialogBase.Hook()
}

class ShareDialog(activity: Activity) : FacebookDialogBase(ShareDialog) {
    companion object : FacebookDialogBase.Hook()
}
