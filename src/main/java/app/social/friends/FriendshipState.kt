/*
 * Four friendship states; toString maps each to its lowercase name, e.g. SUGGESTED gives
 * "suggested".
 */
package app.social.friends

enum class FriendshipState {
    FRIEND,
    REQUEST,
    SUGGESTED,
    INVITE;

    override fun toString(): String = when (this) {
        FRIEND -> "friend"
        REQUEST -> "request"
        SUGGESTED -> "suggested"
        INVITE -> "invite"
    }
}
