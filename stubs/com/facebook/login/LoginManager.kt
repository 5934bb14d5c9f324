// Stand-in for the Facebook SDK's login (not served; no Facebook here): a sign-in delivers the
// outcome handed to LoginManager.next, and is cancelled when none was handed.
package com.facebook.login

import com.facebook.AccessToken
import com.facebook.FacebookCallback
import com.facebook.deliver

class LoginResult(val accessToken: AccessToken, val recentlyGrantedPermissions: Set<String>)

class LoginManager private constructor() {
    /**
     * Only the token is cleared here; the real logOut also clears the current Profile.
     */
    fun logOut() {
        AccessToken.currentAccessToken = null
    }

    internal fun logIn(callback: FacebookCallback<LoginResult>?) {
        val outcome = next ?: Result.success(null)
        next = null
        outcome.getOrNull()?.let { AccessToken.currentAccessToken = it.accessToken }
        callback?.deliver(outcome)
    }

    companion object {
        private val shared = LoginManager()
        @JvmStatic fun getInstance() = shared

        /** Test or run hook: the next sign-in's outcome (a LoginResult, null to cancel, or a failure). */
        var next: Result<LoginResult?>? = null
    }
}
