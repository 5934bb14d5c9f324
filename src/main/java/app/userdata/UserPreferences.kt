/*
 * Persists the user's profile fields in SharedPreferences, one key per field. Every setter writes
 * synchronously with commit, and every getter re-reads storage. isProfileComplete checks four of
 * the fields. clearProfile resets five of them but leaves isPhoneNumberAdded untouched.
 */
package app.userdata

import android.annotation.SuppressLint
import android.content.SharedPreferences
import com.obrivio.fanblitz.service.model.SharedPrefersKeys

open class UserPreferences(private val prefs: SharedPreferences) {

    var userId: Int?
        get() {
            // A stored 0 and a missing key both read back as null, so an id of 0 cannot be told
            // apart from having no id.
            val storedUserId = prefs.getInt(SharedPrefersKeys.userIdKey, 0)
            return if (storedUserId == 0) null else storedUserId
        }
        @SuppressLint("ApplySharedPref")
        set(value) {
            // Assigning null throws because of value!!. Clearing is done by storing 0, which the
            // getter then reports as null.
            prefs.edit().putInt(SharedPrefersKeys.userIdKey, value!!).commit()
        }

    var friendCode: String?
        get() = prefs.getString(SharedPrefersKeys.userFriendCodeKey, null)
        @SuppressLint("ApplySharedPref")
        set(friendCode) {
            prefs.edit()
                .putString(SharedPrefersKeys.userFriendCodeKey, friendCode)
                .commit()
        }

    var lastName: String?
        get() = prefs.getString(SharedPrefersKeys.userLastNameKey, null)
        @SuppressLint("ApplySharedPref")
        set(lastName) {
            prefs.edit()
                .putString(SharedPrefersKeys.userLastNameKey, lastName)
                .commit()
        }

    var profilePicture: String?
        get() = prefs.getString(SharedPrefersKeys.userProfilePictureKey, null)
        @SuppressLint("ApplySharedPref")
        set(pictureUrl) {
            prefs.edit()
                .putString(SharedPrefersKeys.userProfilePictureKey, pictureUrl)
                .commit()
        }

    var isPhoneNumberAdded: Boolean
        get() = prefs.getBoolean(SharedPrefersKeys.userIsPhoneNumberAddedKey, false)
        @SuppressLint("ApplySharedPref")
        set(isPhoneNumberAdded) {
            prefs.edit()
                .putBoolean(SharedPrefersKeys.userIsPhoneNumberAddedKey, isPhoneNumberAdded)
                .commit()
        }

    var firstName: String?
        get() = prefs.getString(SharedPrefersKeys.userFirstNameKey, null)
        @SuppressLint("ApplySharedPref")
        set(firstName) {
            prefs.edit()
                .putString(SharedPrefersKeys.userFirstNameKey, firstName)
                .commit()
        }

    /**
     * friendCode and isPhoneNumberAdded play no part here. A user with id 42 and all three strings
     * set is complete, but a missing picture makes this false.
     */
    fun isProfileComplete(): Boolean =
        userId != null && firstName != null && lastName != null && profilePicture != null

    fun clearProfile() {
        // Uses 0 rather than null because the setter rejects null.
        userId = 0
        firstName = null
        lastName = null
        profilePicture = null
        friendCode = null
    }
}
