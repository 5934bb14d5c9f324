package app.runs

import android.util.Log
import app.task.runner.Logging

class AppLog {
    companion object {
        fun logDebug(message: String) {
            // Both helpers log nothing unless Logging.Settings.isEnabled; the tag is read on
            // every call.
            if (Logging.Settings.isEnabled) {
                Log.d(Logging.Settings.tag(), message)
            }
        }

        fun logWarning(message: String) {
            if (Logging.Settings.isEnabled) {
                Log.w(Logging.Settings.tag(), message)
            }
        }
    }
}
