/*
 * Abstracts the settings the server can tune: per-sport schedule strings, empty-state texts,
 * end-of-season and next-games texts, and an ads switch, with fetchConfig to refresh them.
 */
package app.remoteconfig

interface RemoteConfig {
    /**
     * Returns null for any sport code the implementation doesn't recognise.
     */
    fun getSportConfig(sportCode: String): SportRemoteConfig?
    fun formatDate(template: String): String
    /**
     * All three fields are raw strings, and nothing in this interface parses them.
     */
    data class SportRemoteConfig(val startOfWeek: String, val gamesSchedule: String, val endOfSeason: String)

    fun fetchConfig()

    val nextDayGamesAvailableMessage: String
    val inviteFriendsEmptyText: String
    val suggestedFriendsEmptyText: String
    val friendsEmptyText: String
    val friendRequestsEmptyText: String
    val shouldShowAds: Boolean
    val endOfSeasonMessage: String

}
