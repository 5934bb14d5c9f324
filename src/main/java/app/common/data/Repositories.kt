/*
 * Stores each description's last successful fetch time as epoch milliseconds, keyed by the
 * description itself. BaseRepository reads it to decide whether to fetch, and writes it after each
 * saved response.
 */
package app.common.data

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import java.util.Date

/**
 * Keeps when each repository last fetched successfully, by its requirements' description, in a
 * preferences file of its own. init() must run (MainApplication.onCreate) before any repository
 * is observed.
 */
object Repositories {
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences("repositories", Context.MODE_PRIVATE)
    }

    /**
     * Forgets every fetch, so each repository fetches again when next observed (on logout).
     */
    @SuppressLint("ApplySharedPref")
    fun clear() {
        prefs.edit().clear().commit()
    }

    /**
     * A missing key reads back as 0, and so does any non-positive value, meaning never fetched, so
     * the result is null.
     */
    fun lastFetched(description: String): Date? = prefs.getLong(description, 0).takeIf { it > 0 }?.let { Date(it) }

    @SuppressLint("ApplySharedPref")
    fun setFetched(description: String, date: Date) {
        prefs.edit().putLong(description, date.time).commit()
    }
}
