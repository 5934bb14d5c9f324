package app.userdata

import android.content.Context
import android.content.SharedPreferences
import com.obrivio.fanblitz.service.model.SharedPrefersKeys

class AppVersionTracker(
    private val context: Context,
    private val prefs: SharedPreferences
) {

    /**
     * Saves the current version on every call, so only the first call after an update returns true.
     */
    fun hasVersionChanged(): Boolean {
        // A fresh install has no saved version yet: that is not a change.
        val changed = savedVersion != null && versionName != savedVersion
        saveCurrentVersion()
        return changed
    }

    val versionName: String
        get() = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    val savedVersion: String?
        get() = prefs.getString(SharedPrefersKeys.versionOfTheAppKey, null)

    private fun saveCurrentVersion() {
        prefs.edit()
            .putString(SharedPrefersKeys.versionOfTheAppKey, versionName)
            .apply()
    }
}
