/*
 * Two invite channels whose toString gives lowercase text, e.g. SMS gives "sms".
 */
package app.social.friends

enum class InviteChannel {
    SMS,
    EMAIL;

    override fun toString(): String = when (this) {
        SMS -> "sms"
        EMAIL -> "email"
    }
}
