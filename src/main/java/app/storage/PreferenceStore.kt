/*
 * Wraps the given SharedPreferences in RxSharedPreferences once, at construction, and hands out
 * string Preference objects by key.
 */
package app.storage

import android.content.SharedPreferences
import com.f2prateek.rx.preferences2.Preference
import com.f2prateek.rx.preferences2.RxSharedPreferences

/**
 * Gives observable access to values stored in SharedPreferences.
 */
open class PreferenceStore(sharedPreferences: SharedPreferences) {

    private val rxSharedPrefs: RxSharedPreferences = RxSharedPreferences.create(sharedPreferences)

    /**
     * Open so subclasses can replace it; the Preference reads, writes and observes the string
     * stored under key.
     */
    open fun observeString(key: String): Preference<String> {
        return rxSharedPrefs.getString(key)
    }
}
