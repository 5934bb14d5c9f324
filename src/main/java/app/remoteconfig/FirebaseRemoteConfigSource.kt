/*
 * Implements RemoteConfig on Firebase Remote Config. The constructor registers fetch settings and
 * an in-app default for every key, each getter reads the current value for its key, and
 * fetchConfig pulls and activates server values in the background. For each of eight sports, three
 * keys (start of week, games schedule and end of season) are grouped into one SportRemoteConfig,
 * and getSportConfig picks the group by sport code. The remaining keys hold friends-list empty
 * texts, game availability texts and an ads switch, whose text defaults come from string
 * resources.
 */
package app.remoteconfig

import android.content.Context
import com.obrivio.fanblitz.R
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

/**
 * Serves per-sport schedules and UI text from Firebase Remote Config, with built-in defaults.
 * Every property reads the active value on each access, so defaults that setDefaultsAsync applies
 * after construction show up too.
 */
class FirebaseRemoteConfigSource(private val context: Context) : RemoteConfig {

    // Remote config keys
    private val nflStartOfWeek = "nfl_start_of_week"
    /**
     * Every key field sits above the init block because Kotlin initializes properties and init
     * blocks in textual order. init reads these keys to build the defaults map, so a key moved
     * below it would still be null there.
     */
    private val nflGamesSchedule = "nfl_games_schedule"
    private val nflEndOfSeason = "nfl_end_of_season"

    private val ncaaFootballStartOfWeek = "ncaa_football_start_of_week"
    private val ncaaFootballGamesSchedule = "ncaa_football_games_schedule"
    private val ncaaFootballEndOfSeason = "ncaa_football_end_of_season"

    /**
     * Each sport's three keys share a prefix equal to the code that getSportConfig matches, here
     * mens_ncaa_basketball. Adding a sport takes three keys, three defaults, a getter and a when
     * branch.
     */
    private val mensBasketballStartOfWeek = "mens_ncaa_basketball_start_of_week"
    private val mensBasketballGamesSchedule = "mens_ncaa_basketball_games_schedule"
    private val mensBasketballEndOfSeason = "mens_ncaa_basketball_end_of_season"

    private val womensBasketballStartOfWeek = "womens_ncaa_basketball_start_of_week"
    private val womensBasketballGamesSchedule = "womens_ncaa_basketball_games_schedule"
    private val womensBasketballEndOfSeason = "womens_ncaa_basketball_end_of_season"

    private val nbaStartOfWeek = "nba_start_of_week"
    private val nbaGamesSchedule = "nba_games_schedule"
    private val nbaEndOfSeason = "nba_end_of_season"

    private val womensNbaStartOfWeek = "womens_nba_start_of_week"
    private val womensNbaGamesSchedule = "womens_nba_games_schedule"
    private val womensNbaEndOfSeason = "womens_nba_end_of_season"

    private val nhlStartOfWeek = "nhl_start_of_week"
    private val nhlGamesSchedule = "nhl_games_schedule"
    private val nhlEndOfSeason = "nhl_end_of_season"

    private val mlbStartOfWeek = "mlb_start_of_week"
    private val mlbGamesSchedule = "mlb_games_schedule"
    private val mlbEndOfSeason = "mlb_end_of_season"

    /**
     * These UI keys take their defaults from string resources, so the defaults follow the device
     * language until a fetched value replaces them.
     */
    private val inviteFriendsEmptyTextKey = "friends_list_invite_friends_overview_empty_text"
    private val suggestedFriendsEmptyTextKey = "friends_list_suggested_friends_overview_empty_text"
    private val friendRequestsEmptyTextKey = "friends_list_friend_requests_overview_empty_text"
    private val friendsEmptyTextKey = "friends_list_friends_overview_empty_text"
    private val nextTimeGamesAvailableTitleKey = "next_time_games_available_title"
    private val nextTimeGamesAvailableMessageKey = "next_time_games_available_message"
    private val endOfSeasonMessageKey = "end_of_season_message"
    /**
     * The only key whose default is not a string; shouldShowAds reads it through getBoolean.
     */
    private val shouldShowAdsKey = "should_show_ads"

    /**
     * A val with no initializer, so Kotlin requires init to assign it exactly once.
     */
    private val firebaseConfig: FirebaseRemoteConfig

    /**
     * This init block must stay above the property initializers below. Kotlin runs them in textual
     * order, and they all read firebaseConfig.
     */
    init {
        // getInstance returns the shared instance of the default Firebase app, so every object of
        // this class configures and reads the same store.
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        // The builder's defaults are used unchanged, so the fetch timeout and minimum fetch
        // interval keep Firebase's own values.
        val configSettings = FirebaseRemoteConfigSettings.Builder().build()
        // This call is asynchronous, and the returned task is not awaited.
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings)

        // Resolved once, in the locale in effect at construction; a later locale change does not
        // update these defaults.
        val inviteFriendsDefaultText = context.getString(R.string.invite_friends_empty_view_title)
        val suggestedFriendsDefaultText = context.getString(R.string.suggested_friends_empty_view_title)
        val friendRequestsDefaultText = context.getString(R.string.friend_requests_empty_view_title)
        val friendsDefaultText = context.getString(R.string.friends_empty_view_title)
        val endOfSeasonEmptyMessage = context.getString(R.string.no_more_games_this_season)
        val nextDayGamesUnavailableEmptyTitle =  context.getString(R.string.all_games_for_the_week_picked)
        val nextDayGamesUnavailableEmptyMessage =  context.getString(R.string.next_day_games_available_empty_message)


        // Schedules are comma-separated "Day:number" pairs, e.g. "Monday:10,Wednesday:10".
        // End-of-season values are month/day/year strings. The Boolean entry makes this a
        // Map<String, Any>.
        val defaults = mapOf(
                nflStartOfWeek to "Monday",
                nflGamesSchedule to "Tuesday:5,Thursday:5,Saturday:100",
                nflEndOfSeason to "2/2/2020",
                ncaaFootballStartOfWeek to "Monday",
                ncaaFootballGamesSchedule to "Monday:15,Wednesday:15,Friday:20,Saturday:999",
                ncaaFootballEndOfSeason to "1/13/2020",
                mensBasketballStartOfWeek to "Monday",
                mensBasketballGamesSchedule to "Monday:15,Wednesday:15,Friday:20,Saturday:999",
                mensBasketballEndOfSeason to "4/6/2020",
                womensBasketballStartOfWeek to "Monday",
                womensBasketballGamesSchedule to "Monday:15,Wednesday:15,Friday:20,Saturday:999",
                womensBasketballEndOfSeason to "4/5/2020",
                nbaStartOfWeek to "Monday",
                nbaGamesSchedule to "Monday:15,Wednesday:15,Friday:20,Saturday:999",
                nbaEndOfSeason to "6/17/2020",
                womensNbaStartOfWeek to "Monday",
                womensNbaGamesSchedule to "Monday:15,Wednesday:15,Friday:20,Saturday:999",
                womensNbaEndOfSeason to "10/10/2020",
                nhlStartOfWeek to "Monday",
                nhlGamesSchedule to "Monday:10,Wednesday:10,Friday:10,Saturday:999",
                nhlEndOfSeason to "6/20/2020",
                mlbStartOfWeek to "Monday",
                mlbGamesSchedule to "Monday:10,Wednesday:10,Friday:10,Saturday:999",
                mlbEndOfSeason to "10/28/2020",
                inviteFriendsEmptyTextKey to inviteFriendsDefaultText,
                suggestedFriendsEmptyTextKey to suggestedFriendsDefaultText,
                friendRequestsEmptyTextKey to friendRequestsDefaultText,
                friendsEmptyTextKey to friendsDefaultText,
                endOfSeasonMessageKey to endOfSeasonEmptyMessage,
                nextTimeGamesAvailableTitleKey to nextDayGamesUnavailableEmptyTitle,
                nextTimeGamesAvailableMessageKey to nextDayGamesUnavailableEmptyMessage,
                shouldShowAdsKey to false
        )

        // Also asynchronous and not awaited; a getter called before it completes can get
        // Firebase's static empty string or false instead of these defaults.
        firebaseRemoteConfig.setDefaultsAsync(defaults)

        // Set last, so once construction ends, firebaseConfig points at an instance whose settings
        // and defaults requests are already issued.
        firebaseConfig = firebaseRemoteConfig
    }

    /**
     * Read on each access, like the texts below, so a later fetchConfig activation shows up here.
     */
    val nflSchedule get() = RemoteConfig.SportRemoteConfig(firebaseConfig.getString(nflStartOfWeek),
            firebaseConfig.getString(nflGamesSchedule),
            firebaseConfig.getString(nflEndOfSeason))

    /**
     * Each access builds a new SportRemoteConfig from three separate reads, so results should be
     * compared with equals, not identity.
     */
    val ncaaFootballSchedule get() = RemoteConfig.SportRemoteConfig(firebaseConfig.getString(ncaaFootballStartOfWeek),
            firebaseConfig.getString(ncaaFootballGamesSchedule),
            firebaseConfig.getString(ncaaFootballEndOfSeason))

    val mensBasketballSchedule get() = RemoteConfig.SportRemoteConfig(firebaseConfig.getString(mensBasketballStartOfWeek),
            firebaseConfig.getString(mensBasketballGamesSchedule),
            firebaseConfig.getString(mensBasketballEndOfSeason))

    val womensBasketballSchedule get() = RemoteConfig.SportRemoteConfig(firebaseConfig.getString(womensBasketballStartOfWeek),
            firebaseConfig.getString(womensBasketballGamesSchedule),
            firebaseConfig.getString(womensBasketballEndOfSeason))

    /**
     * With the defaults, nbaSchedule gives startOfWeek "Monday" and gamesSchedule
     * "Monday:15,Wednesday:15,Friday:20,Saturday:999".
     */
    val nbaSchedule get() = RemoteConfig.SportRemoteConfig(firebaseConfig.getString(nbaStartOfWeek),
            firebaseConfig.getString(nbaGamesSchedule),
            firebaseConfig.getString(nbaEndOfSeason))

    val womensNbaSchedule get() = RemoteConfig.SportRemoteConfig(firebaseConfig.getString(womensNbaStartOfWeek),
            firebaseConfig.getString(womensNbaGamesSchedule),
            firebaseConfig.getString(womensNbaEndOfSeason))

    val nhlSchedule get() = RemoteConfig.SportRemoteConfig(firebaseConfig.getString(nhlStartOfWeek),
            firebaseConfig.getString(nhlGamesSchedule),
            firebaseConfig.getString(nhlEndOfSeason))

    val mlbSchedule get() = RemoteConfig.SportRemoteConfig(firebaseConfig.getString(mlbStartOfWeek),
            firebaseConfig.getString(mlbGamesSchedule),
            firebaseConfig.getString(mlbEndOfSeason))

    /**
     * Every "[date]" is replaced, so "Next games [date]" becomes "Next games %s", ready for
     * String.format.
     */
    override fun formatDate(template: String): String {
        // The text is matched literally and case-sensitively, so "[Date]" stays as it is.
        return template.replace("[date]", "%s")
    }

    /**
     * Codes match exactly and are case-sensitive. Any other code yields null rather than a
     * fallback schedule.
     */
    override fun getSportConfig(sportCode: String): RemoteConfig.SportRemoteConfig? {
        // Example: "nba" gives nbaSchedule, while "NBA" and "womens_ncaa_football" fall to else.
        return when (sportCode) {
            "nfl" -> nflSchedule
            "ncaa_football" -> ncaaFootballSchedule
            "mens_ncaa_basketball" -> mensBasketballSchedule
            "womens_ncaa_basketball" -> womensBasketballSchedule
            "nba" -> nbaSchedule
            "womens_nba" -> womensNbaSchedule
            "nhl" -> nhlSchedule
            "mlb" -> mlbSchedule
            else -> {
                null
            }
        }
    }

    /**
     * The getter re-reads on every access, so values activated after fetchConfig show up here.
     */
    override val nextDayGamesAvailableMessage: String
            get() = firebaseConfig.getString(nextTimeGamesAvailableMessageKey)

    /**
     * Uses the false default from the map until a fetched value is activated.
     */
    override val shouldShowAds: Boolean
            get() = firebaseConfig.getBoolean(shouldShowAdsKey)

    /**
     * Nothing in this class calls fetchConfig, so values stay at their defaults until a caller
     * does. Only success has a listener, so a failed fetch leaves the values that were already
     * active.
     */
    override fun fetchConfig() {
        // fetchAndActivate runs asynchronously. Values it activates reach every property on its
        // next access.
        firebaseConfig.fetchAndActivate().addOnSuccessListener(FetchSuccessListener)
    }

    /**
     * Like the other texts, these return the resource defaults until an activated fetch overrides
     * them.
     */
    override val friendRequestsEmptyText: String
            get() = firebaseConfig.getString(friendRequestsEmptyTextKey)

    override val friendsEmptyText: String
            get() = firebaseConfig.getString(friendsEmptyTextKey)

    override val inviteFriendsEmptyText: String
            get() = firebaseConfig.getString(inviteFriendsEmptyTextKey)

    override val suggestedFriendsEmptyText: String
            get() = firebaseConfig.getString(suggestedFriendsEmptyTextKey)

    /**
     * Defaults to the no_more_games_this_season string.
     */
    override val endOfSeasonMessage: String
            get() = firebaseConfig.getString(endOfSeasonMessageKey)

    /**
     * A singleton object, so every fetchConfig call registers the same listener instance.
     */
    private object FetchSuccessListener : OnSuccessListener<Boolean> {
        override fun onSuccess(result: Boolean) {

        }
    }
}
