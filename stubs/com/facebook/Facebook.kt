// Stand-in for the Facebook SDK core (not served; no Facebook here): callbacks get only the
// outcomes a test or run hands to LoginManager, MessageDialog or ShareDialog.
package com.facebook

import android.content.Intent

interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT)
    fun onCancel()
    fun onError(error: FacebookException)
}

open class FacebookException(message: String?) : RuntimeException(message)

class AccessToken(val token: String) {
    companion object {
        /** The token of the last sign-in, until LoginManager.logOut(). */
        @JvmStatic var currentAccessToken: AccessToken? = null
            /**
             * Only code in this module can set the token here; the real SDK's
             * AccessToken.setCurrentAccessToken is public.
             */
            internal set
    }
}

interface CallbackManager {
    /** No Facebook activity runs here, so no activity result is the SDK's: it answers false. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    object Factory {
        @JvmStatic fun create(): CallbackManager = object : CallbackManager {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = false
        }
    }
}

/** Delivers a handed outcome: a result to onSuccess, null to onCancel, a failure to onError. */
internal fun <R> FacebookCallback<R>.deliver(outcome: Result<R?>) = outcome.fold(
        { if (it == null) onCancel() else onSuccess(it) },
        { onError(it as? FacebookException ?: FacebookException(it.message)) })
