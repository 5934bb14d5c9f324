/*
 * Robolectric tests for small supporting rules: ErrorKind JSON round trips, profile completeness
 * in UserPreferences, sport-code mapping, remote-config values and Date parsing. The
 * preference-backed classes all read and write one private preferences file, and each test builds
 * its own objects on it.
 */
package app

import android.app.Application
import android.content.Context
import org.robolectric.RuntimeEnvironment
import app.error.ServerException
import app.error.kind.ErrorKind
import app.error.kind.ErrorKindTypeAdapter
import app.remoteconfig.RemoteConfig
import app.remoteconfig.FirebaseRemoteConfigSource
import app.userdata.SportPreferences
import app.userdata.UserPreferences
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.obrivio.fanblitz.R
import com.obrivio.fanblitz.service.deserializers.DateDeserializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SupportRulesTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * This one file named test backs both UserPreferences and SportPreferences in the tests below.
     */
    private val prefs = context.getSharedPreferences("test", Context.MODE_PRIVATE)

    @Test fun errorKindReadsBackWhatItWritesAndTheBareFormInsideAnError() {
        val adapter = ErrorKindTypeAdapter()
        for (kind in listOf(ErrorKind.PhoneNumberTaken(), ErrorKind.NoMatch(), ErrorKind.Expired())) {
            assertEquals(kind, adapter.fromJson(adapter.toJson(kind)))
        }
        val gson = GsonBuilder().registerTypeAdapter(ErrorKind::class.java, adapter).create()
        // The kind appears here as the bare string no-match inside a ServerException, and the
        // message field is called errorMessage. The adapter registered for ErrorKind must read
        // that bare form.
        val error = gson.fromJson("""{"kind":"no-match","errorMessage":"Wrong code"}""", ServerException::class.java)
        assertEquals(ErrorKind.NoMatch(), error.getKind())
        assertEquals("Wrong code", error.message)
    }

    @Test fun profileIsCompleteOnlyWithIdNamesAndPictureAndClearsToIncomplete() {
        val user = UserPreferences(prefs)
        user.userId = 7
        user.firstName = "Ann"
        user.lastName = "Lee"
        // An id plus both names is not enough, so this check is false.
        assertFalse(user.isProfileComplete())
        user.profilePicture = "https://pic"
        // Adding a picture makes the same profile complete.
        assertTrue(user.isProfileComplete())
        user.clearProfile()
        // clearProfile resets the id to null, and the next check shows completeness goes with it.
        assertNull(user.userId)
        assertFalse(user.isProfileComplete())
    }

    @Test fun sportCodesMapToSportsAndUnknownCodesToNone() {
        val sports = SportPreferences(prefs)
        // Each of the eight lower-case codes must map to its own Sport value.
        val codes = mapOf("nfl" to SportPreferences.Sport.NFL, "ncaa_football" to SportPreferences.Sport.NCAA_FOOTBALL,
                "mens_ncaa_basketball" to SportPreferences.Sport.MENS_NCAA_BASKETBALL,
                "womens_ncaa_basketball" to SportPreferences.Sport.WOMENS_NCAA_BASKETBALL,
                "nba" to SportPreferences.Sport.NBA, "womens_nba" to SportPreferences.Sport.WOMENS_NBA,
                "nhl" to SportPreferences.Sport.NHL, "mlb" to SportPreferences.Sport.MLB)
        for ((code, sport) in codes) {
            sports.selectedSportCode = code
            assertEquals(sport, sports.selectedSport)
        }
        // Codes are case-sensitive: the upper-case NFL maps to null, not to Sport.NFL.
        sports.selectedSportCode = "NFL"
        assertNull(sports.selectedSport)
    }

    @Test fun remoteConfigServesPerSportSchedulesAndTexts() {
        val config: RemoteConfig = FirebaseRemoteConfigSource(context)
        // These values are checked before fetchConfig runs. The schedule is compared as a raw
        // string, without parsing.
        assertEquals(RemoteConfig.SportRemoteConfig("Monday", "Tuesday:5,Thursday:5,Saturday:100", "2/2/2020"),
                config.getSportConfig("nfl"))
        assertEquals("Monday:10,Wednesday:10,Friday:10,Saturday:999", config.getSportConfig("mlb")!!.gamesSchedule)
        // A sport code with no config gives null.
        assertNull(config.getSportConfig("cricket"))
        // Both texts must equal the app's own string resources.
        assertEquals(context.getString(R.string.friends_empty_view_title), config.friendsEmptyText)
        assertEquals(context.getString(R.string.no_more_games_this_season), config.endOfSeasonMessage)
        // formatDate swaps the [date] marker for %s, so "Next games [date]" becomes the format
        // string "Next games %s".
        assertEquals("Next games %s", config.formatDate("Next games [date]"))
        config.fetchConfig()
        // The check comes after fetchConfig, under Robolectric, and expects ads to be off.
        assertFalse(config.shouldShowAds)
    }

    @Test fun datesReadDayFirstAndFallBackToIsoForms() {
        val gson: Gson = GsonBuilder().registerTypeAdapter(Date::class.java, DateDeserializer()).create()
        // The input 03/02/2020 must be read day first, as 3 February, using the device calendar.
        val dayFirst = Calendar.getInstance().apply { time = gson.fromJson("\"03/02/2020\"", Date::class.java) }
        assertEquals(3, dayFirst.get(Calendar.DAY_OF_MONTH))
        assertEquals(Calendar.FEBRUARY, dayFirst.get(Calendar.MONTH))
        // 1580515200000 ms is 18293 days × 86 400 000 ms after the epoch, which is 2020-02-01 at
        // midnight UTC. So the ISO form with Z must be read in UTC.
        assertEquals(1580515200000L, gson.fromJson("\"2020-02-01T00:00:00Z\"", Date::class.java).time)
    }
}
