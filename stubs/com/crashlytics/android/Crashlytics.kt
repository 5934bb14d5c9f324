// Stand-in for Crashlytics (Fabric, not served): its log and logged exceptions go to the device log
// (Logcat) instead of crash reports.
package com.crashlytics.android

import android.util.Log
import com.crashlytics.android.core.CrashlyticsCore
import io.fabric.sdk.android.Kit

class Crashlytics private constructor() : Kit() {
    class Builder {
        /**
         * The CrashlyticsCore passed in is dropped here; the real builder uses it as its core kit.
         */
        fun core(core: CrashlyticsCore): Builder = this

        fun build(): Crashlytics = Crashlytics()
    }

    companion object {
        @JvmStatic fun log(priority: Int, tag: String, msg: String) {
            Log.println(priority, tag, msg)
        }

        @JvmStatic fun logException(throwable: Throwable) {
            Log.e("Crashlytics", "Non-fatal exception", throwable)
        }
    }
}
