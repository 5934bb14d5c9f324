/*
 * Fans each Logger callback out to the loggers in list order, passing the arguments through
 * unchanged. An empty list makes every call do nothing. If one logger throws, forEach stops, so
 * the loggers after it do not see that call.
 */
package app.analytics.logging

import android.os.Bundle
import app.core.support.AnalyticsEvent
import app.core.support.LoginMethod

/**
 * Logger that reports info to all given [loggers]
 */
class CompositeLogger(private val loggers: List<Logger>) : app.analytics.logging.Logger {

    override fun onUserLoggedIn(id: Int, firstName: String?, lastName: String?, referralCode: String?, method: LoginMethod) {
        loggers.forEach { it.onUserLoggedIn(id, firstName, lastName, referralCode, method) }
    }

    override fun onUserLoggedOut() {
        loggers.forEach { it.onUserLoggedOut() }
    }

    override fun onHttpRequest(method: String, url: String) {
        loggers.forEach { it.onHttpRequest(method, url) }
    }

    override fun onHttpResponseSuccess(method: String, url: String) {
        loggers.forEach { it.onHttpResponseSuccess(method, url) }
    }

    /**
     * Each logger handles the failure its own way: BaseLogger subclasses log it and raise an
     * error, while FirebaseLogger does nothing with it.
     */
    override fun onHttpResponseFailure(method: String, url: String, code: Int, requestHeaders: String?, responseHeaders: String?, body: String?) {
        loggers.forEach { it.onHttpResponseFailure(method, url, code, requestHeaders, responseHeaders, body) }
    }

    override fun onEvent(event: AnalyticsEvent, userInfo: Bundle?) {
        loggers.forEach { it.onEvent(event, userInfo) }
    }

    override fun onError(error: Throwable) {
        loggers.forEach { it.onError(error) }
    }
}
