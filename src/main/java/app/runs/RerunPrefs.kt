/*
 * Keeps one timestamp in the default shared preferences to mark a pending task rerun.
 * setPendingTask writes it and defaults to the current time, and clearPendingTask writes 0.
 * getPendingTaskTime and hasPendingTask read it back and count only positive values as set, so a
 * missing key reads as no pending task.
 */
package app.runs

import android.annotation.SuppressLint
import android.content.Context
import android.preference.PreferenceManager
import java.util.Date

object RerunPrefs {
    fun getPendingTaskTime(context: Context): Date? {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)

        val timestamp = preferences.getLong("WENDY_PREFS_RERUN_CURRENTLY_RUNNING_PENDING_TASK_KEY", 0)

        return if (timestamp > 0) Date(timestamp) else null
    }

    fun hasPendingTask(context: Context): Boolean =
        PreferenceManager.getDefaultSharedPreferences(context).getLong(
            "WENDY_PREFS_RERUN_CURRENTLY_RUNNING_PENDING_TASK_KEY", 0) > 0

    fun clearPendingTask(context: Context) {
        setPendingTask(context, null)
    }

    // A null date stores 0, which reads back as "no pending task".
    @SuppressLint("ApplySharedPref")
    fun setPendingTask(context: Context, date: Date? = Date()) {
        val time: Long = if (date == null) 0 else date.time
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)

        // commit writes synchronously and blocks until the value is stored, so an immediate read
        // sees it.
        preferences.edit().putLong("WENDY_PREFS_RERUN_CURRENTLY_RUNNING_PENDING_TASK_KEY", time).commit()
    }
}
