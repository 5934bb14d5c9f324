/*
 * Callback contract for logins, logouts, HTTP traffic, app events and errors. BaseLogger
 * subclasses and FirebaseLogger implement it, and CompositeLogger forwards each call to a list of
 * Loggers.
 */
package app.analytics.logging

import android.os.Bundle
import app.core.support.AnalyticsEvent
import app.core.support.LoginMethod

interface Logger {

    fun onUserLoggedIn(id: Int, firstName: String?, lastName: String?, referralCode: String?, method: LoginMethod)

    fun onUserLoggedOut()

    fun onHttpRequest(method: String, url: String)

    fun onHttpResponseSuccess(method: String, url: String)

    fun onHttpResponseFailure(method: String, url: String, code: Int, requestHeaders: String?, responseHeaders: String?, body: String?)

    fun onEvent(event: AnalyticsEvent, userInfo: Bundle?)

    fun onError(error: Throwable)

}
