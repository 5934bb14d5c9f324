/*
 * Reports logins and app events to Firebase Analytics and sends nothing for the HTTP and error
 * callbacks. On login it sets the Firebase user id from the numeric id and logs "User_logged_in"
 * with a method parameter. Logout goes through onEvent with USER_LOGGED_OUT, so both logout paths
 * send the same event name. Events map each enum constant to a fixed Firebase event name and pass
 * userInfo on as the event parameters.
 */
package app.analytics.logging

import android.content.Context
import android.os.Bundle
import app.core.support.AnalyticsEvent
import app.core.support.LoginMethod
import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseLogger(context: Context) : Logger {

    /**
     * Fetched once at construction from the given context and used by every later call.
     */
    private val analytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    override fun onUserLoggedIn(id: Int, firstName: String?, lastName: String?, referralCode: String?, method: LoginMethod) {
        // The Int is turned into a string; for example, id 42 becomes user id "42".
        analytics.setUserId(id.toString())
        val methodString = when (method) {
            LoginMethod.FACEBOOK -> "facebook"
            // The underscore form differs from BaseLogger's "passwordless email", which has a
            // space.
            LoginMethod.PASSWORDLESS_EMAIL -> "passwordless_email"
        }
        val params = Bundle().apply { putString("method", methodString) }
        analytics.logEvent("User_logged_in", params)
    }

    override fun onUserLoggedOut() {
        // Passes null parameters, so the logged-out event carries no extra data.
        onEvent(AnalyticsEvent.USER_LOGGED_OUT, null)
    }

    /**
     * The HTTP callbacks send nothing to Firebase.
     */
    override fun onHttpRequest(method: String, url: String) {}

    override fun onHttpResponseSuccess(method: String, url: String) {}

    override fun onHttpResponseFailure(method: String, url: String, code: Int, requestHeaders: String?, responseHeaders: String?, body: String?) {}

    override fun onEvent(event: AnalyticsEvent, userInfo: Bundle?) {
        // This is an exhaustive when with no else branch, so each new AnalyticsEvent constant also
        // needs a Firebase name here.
        val eventName = when (event) {
            AnalyticsEvent.USER_LOGGED_OUT -> "User_logged_out"
            AnalyticsEvent.ADD_PHONE_NUMBER_TO_ACCOUNT -> "Add_phone_number_to_account"
            AnalyticsEvent.CONTACT_PERMISSION_DECISION -> "Contact_permission_decision"
            AnalyticsEvent.INVITE_CONTACT_FROM_FRIENDS_LIST -> "Invite_contact_from_invite_list"
            AnalyticsEvent.ADD_FRIEND_FROM_SUGGESTED_FRIENDS_LIST -> "Add_friend_from_suggested_list"
            AnalyticsEvent.VIEW_LEADERBOARD -> "Viewed_leaderboard_in_app"
            AnalyticsEvent.ADD_FIRST_FRIEND_AFTER_ENCOURAGED -> "Decided_to_add_their_first_friend_after_encouraged_in_app"
            AnalyticsEvent.NOT_NOW_ENCOURAGE_INVITE_FRIENDS -> "Decided_to_hold_off_inviting_their_first_friend_after_encouraged_in_app"
            AnalyticsEvent.USER_ADD_FRIEND_INVITE -> "Invited_friend_to_app_to_add_as_friend"
            AnalyticsEvent.SIGNUP_LOGIN_FLOW_COMPLETE -> "Signed_up_logged_into_account"
            AnalyticsEvent.FACEBOOK_LOGIN_DENIED_EMAIL -> "Facebook_login_user_denied_email_permission"
            AnalyticsEvent.COMPLETE_SET_GAMES -> "Completed_set_of_swiping_games"
            AnalyticsEvent.USER_VIEWED_AD -> "Viewed_ad"
            AnalyticsEvent.USER_OPENED_AD -> "Opened_ad"
            AnalyticsEvent.USER_CLOSED_AD -> "Closed_ad"
            AnalyticsEvent.AD_SUCCESSFUL_LOAD -> "Ad_success_load"
            AnalyticsEvent.AD_FAILED_LOAD -> "Ad_failed_to_load"
            AnalyticsEvent.USER_CLICKED_AD -> "Clicked_on_ad"
            AnalyticsEvent.USER_PICKED_WINNER -> "Picked_winner"
            AnalyticsEvent.ACCEPT_FRIEND_REQUEST -> "Accept_friend_request"
            AnalyticsEvent.DENY_FRIEND_REQUEST -> "Deny_friend_request"
            AnalyticsEvent.RESPONSE_FRIEND_REQUEST_FROM_FRIEND_CODE -> "Respond_to_sending_friend_request_from_friend_code"
        }
        // userInfo is forwarded unchanged; when it is null, the event is logged without
        // parameters.
        analytics.logEvent(eventName, userInfo)
    }

    /**
     * Errors are not reported to Firebase.
     */
    override fun onError(error: Throwable) {}
}
