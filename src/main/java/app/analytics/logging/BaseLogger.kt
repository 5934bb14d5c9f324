/*
 * Turns each Logger callback into a tagged text message and, for HTTP failures and errors, a
 * Throwable, and leaves subclasses to decide where these go through logMessage and logError. The
 * login method and the analytics events are mapped to readable phrases by exhaustive when
 * expressions with no else branch, so adding an enum constant breaks compilation until a phrase is
 * added here. An HTTP failure goes to both outlets: the same attribute string is logged as a
 * message and then wrapped in ResponseFailureException.
 */
package app.analytics.logging

import android.os.Bundle
import app.core.support.AnalyticsEvent
import app.core.support.LoginMethod

abstract class BaseLogger : app.analytics.logging.Logger {

    /**
     * Only the login method reaches the log; id, first and last name and referral code are not
     * written by this method.
     */
    override fun onUserLoggedIn(id: Int, firstName: String?, lastName: String?, referralCode: String?, method: LoginMethod) {
        val methodString = when (method) {
            LoginMethod.FACEBOOK -> "facebook"
            LoginMethod.PASSWORDLESS_EMAIL -> "passwordless email"
        }
        logMessage("UserLoggedIn", "method: $methodString")
    }

    override fun onUserLoggedOut() {
        logMessage("UserLoggedOut", "User logged out")
    }

    override fun onHttpRequest(method: String, url: String) {
        logMessage("HttpEvent", "Request method: $method, url: $url")
    }

    override fun onHttpResponseSuccess(method: String, url: String) {
        logMessage("HttpEvent", "Response Success! method: $method, url: $url")
    }

    override fun onHttpResponseFailure(method: String, url: String, code: Int, requestHeaders: String?, responseHeaders: String?, body: String?) {
        // Null headers or body print as "(none)"; for example, a 404 with no body ends in "code:
        // 404, ... res body: (none)".
        val attributes = "Response Failed! method: $method, " +
                "url: $url, " +
                "code: $code, " +
                "req headers: ${requestHeaders ?: "(none)"}, " +
                "res headers: ${responseHeaders ?: "(none)"}, " +
                "res body: ${body ?: "(none)"}"
        logMessage("HttpEvent", attributes)
        // Runs after logMessage with the identical text, so the failure appears both in the
        // message stream and in the error channel.
        logError(ResponseFailureException(attributes))
    }

    /**
     * userInfo is not used here; only the mapped phrase is logged, under the tag "Event".
     */
    override fun onEvent(event: AnalyticsEvent, userInfo: Bundle?) {
        val message = when (event) {
            AnalyticsEvent.USER_LOGGED_OUT -> "user logged out"
            AnalyticsEvent.ADD_PHONE_NUMBER_TO_ACCOUNT -> "added phone number to account"
            AnalyticsEvent.CONTACT_PERMISSION_DECISION -> "made decision about granting permission to contacts"
            AnalyticsEvent.INVITE_CONTACT_FROM_FRIENDS_LIST -> "invited contact to app"
            AnalyticsEvent.ADD_FRIEND_FROM_SUGGESTED_FRIENDS_LIST -> "sent friend request from suggested friends list"
            AnalyticsEvent.VIEW_LEADERBOARD -> "user viewed leaderboard"
            AnalyticsEvent.ADD_FIRST_FRIEND_AFTER_ENCOURAGED -> "user added first friend to app after being encouraged"
            AnalyticsEvent.NOT_NOW_ENCOURAGE_INVITE_FRIENDS -> "user chose not now when encouraged to invite friends"
            AnalyticsEvent.USER_ADD_FRIEND_INVITE -> "User added a friend after they were invited to the app"
            AnalyticsEvent.SIGNUP_LOGIN_FLOW_COMPLETE -> "signup login flow complete"
            AnalyticsEvent.FACEBOOK_LOGIN_DENIED_EMAIL -> "Facebook login user denied email permission"
            AnalyticsEvent.COMPLETE_SET_GAMES -> "completed set of games"
            AnalyticsEvent.USER_VIEWED_AD -> "user viewed ad"
            AnalyticsEvent.USER_OPENED_AD -> "user opened ad"
            AnalyticsEvent.USER_CLOSED_AD -> "user closed ad"
            AnalyticsEvent.AD_SUCCESSFUL_LOAD -> "ad successful to load"
            AnalyticsEvent.AD_FAILED_LOAD -> "ad failed to load"
            AnalyticsEvent.USER_CLICKED_AD -> "user clicked ad"
            AnalyticsEvent.USER_PICKED_WINNER -> "user picked winner"
            AnalyticsEvent.ACCEPT_FRIEND_REQUEST -> "accepted friend request"
            AnalyticsEvent.DENY_FRIEND_REQUEST -> "declined friend request"
            AnalyticsEvent.RESPONSE_FRIEND_REQUEST_FROM_FRIEND_CODE -> "decision for friend request from friend code opened"
        }
        logMessage("Event", "Name: $message")
    }

    /**
     * Errors skip logMessage and go straight to the subclass's error outlet.
     */
    override fun onError(error: Throwable) {
        logError(error)
    }

    /**
     * Receives a short tag such as "HttpEvent" or "Event" and the text already formatted by the
     * callbacks above.
     */
    abstract fun logMessage(tag: String, message: String)

    abstract fun logError(error: Throwable)

    /**
     * Carries the whole attribute string as its message and extends Throwable directly rather than
     * Exception.
     */
    class ResponseFailureException(message: String) : Throwable(message)
}
