/*
 * Sends BaseLogger's tagged messages to Crashlytics as debug-level log lines and its errors as
 * non-fatal exceptions.
 */
package app.analytics.logging

import android.util.Log
import com.crashlytics.android.Crashlytics

class CrashlyticsLogger : BaseLogger() {

    override fun logMessage(tag: String, message: String) {
        Crashlytics.log(Log.DEBUG, tag, message)
    }

    override fun logError(error: Throwable) {
        Crashlytics.logException(error)
    }

    companion object
}
