/*
 * Formats messages as "tag: message" and errors as "ERROR: " plus the message and stack trace, and
 * routes both through one private writeLog.
 */
package app.analytics.logging

import app.format.toStackTraceString

class ConsoleLogger : BaseLogger() {

    override fun logMessage(tag: String, message: String) {
        writeLog("$tag: $message")
    }

    override fun logError(error: Throwable) {
        writeLog("ERROR: ${error.message}\n\n${error.toStackTraceString()}")
    }

    private fun writeLog(message: String) {
        // Messages are discarded
    }

    companion object
}
