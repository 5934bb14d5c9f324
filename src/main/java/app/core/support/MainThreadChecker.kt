package app.core.support

import android.os.Looper

object MainThreadChecker {

    /**
     * Asserts that the caller is running on the UI thread.
     */
    fun assertOnUiThread() {
        val looper = Looper.getMainLooper()
        // Throws rather than logging, so a wrong-thread call fails at once.
        if (looper.thread != Thread.currentThread()) {
            throw RuntimeException("You are not on the UI thread")
        }
    }

}
