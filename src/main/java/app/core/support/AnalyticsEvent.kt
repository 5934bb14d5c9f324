package app.core.support

/**
 * Unlike FriendshipState and InviteChannel, toString is not overridden, so each event's string
 * form is its uppercase constant name. Renaming a constant changes that string.
 */
enum class AnalyticsEvent {
    USER_PICKED_WINNER,
    USER_CLICKED_AD,
    AD_FAILED_LOAD,
    AD_SUCCESSFUL_LOAD,
    USER_CLOSED_AD,
    USER_OPENED_AD,
    USER_VIEWED_AD,
    COMPLETE_SET_GAMES,

    /** Login with facebook, permission denied to user email. **/
    FACEBOOK_LOGIN_DENIED_EMAIL,
    SIGNUP_LOGIN_FLOW_COMPLETE,
    USER_ADD_FRIEND_INVITE,

    /**
     * When the users refuses to add friends, encouraging them to later add friends.
     * @see [ADD_FIRST_FRIEND_AFTER_ENCOURAGED]
     */
    NOT_NOW_ENCOURAGE_INVITE_FRIENDS,

    /** Track this once a user adds their first friend after the [NOT_NOW_ENCOURAGE_INVITE_FRIENDS]. **/
    ADD_FIRST_FRIEND_AFTER_ENCOURAGED,

    VIEW_LEADERBOARD,

    ADD_PHONE_NUMBER_TO_ACCOUNT,

    CONTACT_PERMISSION_DECISION,

    USER_LOGGED_OUT,

    /** A friend was add directly from the suggested friends list. **/
    ADD_FRIEND_FROM_SUGGESTED_FRIENDS_LIST,

    INVITE_CONTACT_FROM_FRIENDS_LIST,

    ACCEPT_FRIEND_REQUEST,
    DENY_FRIEND_REQUEST,

    /** User responded to a friend request found by searching a friend code. **/
    RESPONSE_FRIEND_REQUEST_FROM_FRIEND_CODE
}
