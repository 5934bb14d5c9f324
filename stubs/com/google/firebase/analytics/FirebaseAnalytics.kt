// Stand-in for Firebase Analytics (it sends to Google's servers): the user id and the events are
// written to the device log (Logcat) instead.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {
    private var userId: String? = null

    fun setUserId(id: String?) {
        userId = id
    }

    fun logEvent(name: String, params: Bundle?) {
        Log.i("FA", "Logging event: name=$name, params=$params, user=$userId")
    }

    companion object {
        private val shared by lazy { FirebaseAnalytics() }
        /**
         * The context is ignored here; the real method uses it to set up the shared instance.
         */
        @JvmStatic fun getInstance(context: Context): FirebaseAnalytics = shared
    }
}
