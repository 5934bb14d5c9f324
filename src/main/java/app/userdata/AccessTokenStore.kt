/*
 * Keeps the user's access token in SharedPreferences. The getter re-reads storage on every access,
 * and the setter writes synchronously with commit, so hasAccessToken always reflects the last
 * stored value.
 */
package app.userdata

import android.annotation.SuppressLint
import android.content.SharedPreferences
import com.obrivio.fanblitz.service.model.SharedPrefersKeys

open class AccessTokenStore(private val prefs: SharedPreferences) {

    var accessToken: String?
        get() = prefs.getString(SharedPrefersKeys.userAccessTokenKey, null)
        @SuppressLint("ApplySharedPref")
        set(token) {
            prefs.edit()
                .putString(SharedPrefersKeys.userAccessTokenKey, token)
                .commit()
        }

    fun hasAccessToken(): Boolean = accessToken != null

    fun clearAccessToken() {
        // This goes through the setter, and storing null removes the key, so hasAccessToken then
        // returns false.
        accessToken = null
    }
}
