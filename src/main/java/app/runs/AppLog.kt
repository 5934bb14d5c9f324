package app.runs

import android.util.Log
import app.task.runner.Logging

class AppLog {
    companion object {
        fun logDebug(message: String) {
            // Both helpers log nothing unless Logging.Settings2.isEnabled; the tag is read on
            // every call.
            if (Logging.Settings2.isEnabled) {
                Log.d(Logging.Settings2.tag(), message)
            }
        }

        fun logWarning(message: String) {
            if (Logging.Settings2.isEnabled) {
                Log.w(Logging.Settings2.tag(), message)
            }
        }
    }
}
