// Stand-in for Crashlytics (Fabric, not served): its log and logged exceptions go to the device log
// (Logcat) instead of crash reports.
package com.crashlytics.android

import android.util.Log

object Crashlytics {
    @JvmStatic fun log(priority: Int, tag: String, msg: String) {
        Log.println(priority, tag, msg)
    }

    @JvmStatic fun logException(throwable: Throwable) {
        Log.e("Crashlytics", "Non-fatal exception", throwable)
    }
}
