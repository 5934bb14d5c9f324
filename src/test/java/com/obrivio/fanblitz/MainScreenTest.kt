/*
 * Runs the main screen end to end under Robolectric: each test seeds the server's games, signs a
 * user in by writing tokens, preferences and a Realm profile directly, then builds MainActivity
 * and waits for the status strip. Gestures are simulated by dispatching touch events to the card
 * stack or clicking card views, always followed by looper idling so animations and network replies
 * land. Assertions read the server's recorded picks, progress bar values, logged events and
 * dialogs. LaterSeasonsApp swaps in a remote config with a far season end so the week-complete
 * message can appear instead of the season-over one.
 */
package com.obrivio.fanblitz

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.config.AppConfig
import app.db.realm.AppRealmProvider
import app.di.AppModule
import app.di.LocalDataModule
import app.di.RepositoryModule
import app.friends.viewmodel.factory.ViewModelFactoryModule
import app.remoteconfig.RemoteConfig
import app.remoteconfig.FirebaseRemoteConfigSource
import app.userdata.AccessTokenStore
import app.userdata.SportPreferences
import app.userdata.UserPreferences
import com.obrivio.fanblitz.service.model.GameModel
import com.obrivio.fanblitz.service.model.LoggedInUserModel
import com.obrivio.fanblitz.service.model.UserModel
import com.google.android.gms.ads.InterstitialAd
import com.obrivio.fanblitz.view.ui.ApplicationComponent
import com.obrivio.fanblitz.view.ui.DaggerAppComponent
import com.obrivio.fanblitz.view.ui.MainApplication
import com.obrivio.fanblitz.view.ui.activity.FriendsListActivity
import com.obrivio.fanblitz.view.ui.activity.LicensesActivity
import com.obrivio.fanblitz.view.ui.activity.MainActivity
import com.yuyakaido.android.cardstackview.CardStackLayoutManager
import com.yuyakaido.android.cardstackview.CardStackView
import io.realm.RealmList
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import server.Game
import java.time.DayOfWeek
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.temporal.TemporalAdjusters

/**
 * The main screen as a user runs it against the server stand-in: picking the week's winners, the
 * sport selector, the empty states and the main menu.
 */
@RunWith(AppTestRunner::class)
class MainScreenTest : AppTestBase(synchronousTasks = true) {

    /** Hours from now to a share of what is left of this week (weeks start on Monday). */
    private fun thisWeek(share: Double): Double {
        // next(MONDAY) is strictly after today, so on a Monday it targets the Monday a week later;
        // minutes are truncated before scaling. Example: at Wednesday 12:00, the gap to Monday
        // 00:00 is 108 h, so a share of 0.5 gives 54.0 hours.
        val now = LocalDateTime.now()
        val monday = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY)).atStartOfDay()
        return Duration.between(now, monday).toMinutes() * share / 60
    }

    /** Signs the server's user in as the login leaves them (profile and friends stored), with the sport chosen. */
    private fun open(userId: Int, sport: String): MainActivity {
        // Throws if the server has no user with this id, so only seeded ids can be opened.
        val user = server.state.users.first { it.id == userId }
        AccessTokenStore(prefs).accessToken = user.access_token
        val preferences = UserPreferences(prefs).apply {
            this.userId = userId; firstName = user.first_name; lastName = user.last_name; profilePicture = "pic"
        }
        SportPreferences(prefs).selectedSportCode = sport
        // A friend link counts in either direction; each is turned into a user holding only the
        // other side's id.
        val friends = server.state.friends.filter { it.from == userId || it.to == userId }
                .mapTo(RealmList()) { UserModel(id = if (it.from == userId) it.to else it.from) }
        AppRealmProvider(preferences).openRealm().executeTransaction {
            // Clearing first keeps a profile from an earlier open out of this test's Realm.
            it.deleteAll()
            it.copyToRealmOrUpdate(LoggedInUserModel(userId, friends = friends))
        }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The games are fetched when the status strip shows the result.
        waitFor { main.findViewById<View>(R.id.view_fetching_fresh_data_status_done_view).visibility == View.VISIBLE }
        return main
    }

    /** Runs the main looper while the app's network calls run, until [condition] holds (5 s at most). */
    private fun waitFor(condition: () -> Boolean) {
        // Unlike a check-first loop, each round idles 20 ms of looper time before checking, then
        // sleeps 50 ms real time for network threads.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            Thread.sleep(50)
        }
        fail("The screen did not get there in 5 s.")
    }

    /**
     * Runs only tasks already due; the looper clock does not move.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun MainActivity.cards() = findViewById<CardStackView>(R.id.main_frag_card_stack_view)

    private fun MainActivity.topCard(): View? {
        // findViewByPosition returns null when the stack has no view at the top position, which is
        // how an empty stack reads.
        val manager = cards().layoutManager as CardStackLayoutManager
        return manager.findViewByPosition(manager.topPosition)
    }

    /** A finger drags the top card half the stack's width to the left and lets go. */
    private fun MainActivity.swipeLeft() {
        val stack = cards()
        val x = stack.width / 2f
        val y = stack.height / 2f
        val time = SystemClock.uptimeMillis()
        // Touch points run from x to x-40, then to 0 and up at 0; all events share one down time,
        // and the short first move starts the drag before the long one.
        for ((action, dx) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to -40f,
                MotionEvent.ACTION_MOVE to -x, MotionEvent.ACTION_UP to -x)) {
            stack.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x + dx, y, 0))
        }
        // 300 ms of looper time lets the swipe settle and its pick go out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }

    private fun MainActivity.pickHome() {
        topCard()!!.findViewById<View>(R.id.home_team_background).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Compares the resource id Robolectric recorded when the drawable was created, so it tells
     * which icon the empty view shows.
     */
    private fun MainActivity.shows(icon: Int) =
            shadowOf(findViewById<ImageView>(R.id.main_frag_empty_view_imageview).drawable).createdFromResId == icon

    private fun seedNba(vararg ids: Int) {
        server.state.games.removeAll { it.sport == "nba" }
        // Kickoffs fall at 50%, 60%, 70% and so on of the week's remaining time, so every game is
        // this week and comes in id order; the last two arguments alternate, 5 and 6 for the first
        // game and 6 and 5 for the second. With no ids the sport has no games at all.
        ids.forEachIndexed { i, id -> server.state.games += Game(id, "nba", "1", thisWeek(0.5 + i / 10.0), 5 + i % 2, 6 - i % 2) }
    }

    @Test fun picksBySwipeAndByTapReachTheServerWithTheRightTeam() {
        seedNba(20, 21)
        val main = open(1, "nba")
        main.swipeLeft()
        main.pickHome()
        // The filter keeps only the games seeded here; the left swipe records the first game as
        // away and the tap the second as home.
        assertEquals(listOf(20 to "away", 21 to "home"),
                server.state.picks.filter { it.user_id == 1 && it.game_id >= 20 }.map { it.game_id to it.home_or_away })
        val progress = main.findViewById<ProgressBar>(R.id.main_frag_games_progressbar)
        assertEquals(2 to 2, progress.progress to progress.max)
        // Ann has a friend, so completing the set asks nothing of her.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test fun aCompletedSetAsksAUserWithNoFriendsToAddSome() {
        seedNba(20)
        // Cleared before opening so the count covers only this test's requests.
        InterstitialAd.loadRequests.clear()
        val main = open(4, "nba")
        main.pickHome()
        idle()
        // The completion is checked through its log line.
        assertTrue(ShadowLog.getLogs().any { "Completed_set_of_swiping_games" in it.msg })
        // The ad is asked for again: the stand-in never loads one, so none is shown.
        assertEquals(2, InterstitialAd.loadRequests.size)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The dialog's positive button leads to the friends list.
        assertEquals(FriendsListActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // A game that a later fetch stores makes a new card; picking it does not complete the set again.
        AppRealmProvider(UserPreferences(prefs)).openRealm().executeTransaction {
            // The new game copies game 20's kickoff and teams so it ranks in this week; storing it
            // through Realm shows the screen reacts to stored games, not only to fetches.
            val game = it.where(GameModel::class.java).equalTo("id", 20).findFirst()!!
            it.copyToRealmOrUpdate(GameModel(21, "nba", kickoff = game.kickoff, home_team = game.home_team, away_team = game.away_team))
        }
        waitFor { main.topCard() != null }
        main.pickHome()
        idle()
        // Still one completion log and two ad requests: the extra card's pick does not count as a
        // second completed set.
        assertEquals(1, ShadowLog.getLogs().count { "Completed_set_of_swiping_games" in it.msg })
        assertEquals(2, InterstitialAd.loadRequests.size)
    }

    @Test fun theSportSelectorListsTheServersSportsAndChoosingOneShowsItsGames() {
        seedNba(20, 21)
        server.state.games.removeAll { it.sport == "nfl" }
        (30..32).forEach { server.state.games += Game(it, "nfl", "2", thisWeek(0.5 + (it - 30) / 10.0), 1, 2) }
        val main = open(1, "nfl")
        assertEquals("NFL", main.text(R.id.frag_main_select_sport_current_sport_textview))
        // Each choice opens the selector, takes the popup Robolectric saw last and clicks a row;
        // position 0 is NFL and 1 is NBA, as the adapter assertion shows.
        fun choose(position: Int): ListView {
            main.findViewById<View>(R.id.frag_main_select_sport_container).performClick()
            val list = shadowOf(app).latestPopupWindow.contentView as ListView
            list.performItemClick(null, position, position.toLong())
            return list
        }
        // NBA's games can't be fetched: its empty view shows, with none of NFL's cards over it.
        server.failWith = 503
        val list = choose(1)
        assertEquals(listOf("NFL", "NBA"), (0 until list.adapter.count).map { list.adapter.getItem(it).toString() })
        waitFor { main.text(R.id.view_fetching_fresh_data_status_done_view_message) == app.getString(R.string.error) }
        // The failed fetch must leave no card at all, so no earlier sport's card shows over the
        // error.
        assertNull(main.topCard())
        server.failWith = null
        choose(0)
        // Waiting for the adapter makes sure NFL's cards loaded before the next switch.
        waitFor { main.cards().adapter != null }
        // From NFL's 3 games to NBA's 2: the total is 2, and picking both completes the set.
        choose(1)
        // The top card's home team name marks NBA's cards as shown.
        waitFor { main.topCard()?.findViewById<TextView>(R.id.home_team_name)?.text == "BTC Bay Town" }
        assertEquals("NBA", main.text(R.id.frag_main_select_sport_current_sport_textview))
        val progress = main.findViewById<ProgressBar>(R.id.main_frag_games_progressbar)
        assertEquals(2, progress.max)
        main.pickHome()
        main.pickHome()
        assertEquals(2 to 2, progress.progress to progress.max)
        assertTrue(ShadowLog.getLogs().any { "Completed_set_of_swiping_games" in it.msg })
    }

    @Test fun withTheSeasonOverTheScreenSaysSoUnderTheSportsIcon() {
        seedNba()
        val main = open(4, "nba")
        // With no NBA games seeded the season-over message, the basketball icon and a successful
        // status strip must appear together.
        assertEquals(app.getString(R.string.no_more_games_this_season), main.text(R.id.main_frag_empty_view_message))
        assertTrue(main.shows(R.drawable.ic_basketball))
        assertEquals("Done!", main.text(R.id.view_fetching_fresh_data_status_done_view_message))
    }

    @Test @Config(application = LaterSeasonsApp::class)
    fun withAllOfThisWeeksGamesPickedTheScreenSaysWhenTheNextGamesCome() {
        seedNba(20)
        val main = open(4, "nba")
        main.pickHome()
        idle()
        val message = main.text(R.id.main_frag_empty_view_message)
        // The regex accepts any of four weekdays followed by a month word and a day number; the
        // message is passed as the failure text.
        assertTrue(message, message.matches(Regex("More games come (Monday|Wednesday|Friday|Saturday), \\w+ \\d+\\.")))
        assertTrue(main.shows(R.drawable.ic_basketball))
    }

    @Test fun theMenuOpensThePrivacyPolicyTheLicencesAndAnEmailToSupport() {
        val main = open(4, "nba")
        shadowOf(main).clickMenuItem(R.id.main_frag_menu_privacy_policy)
        val browser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to AppConfig.privacyPolicyUrl, browser.action to browser.dataString)

        // Registering a resolver for a mailto SENDTO intent gives the contact item an email app to
        // find.
        val email = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "mail.app"; name = "Mail" } }
        shadowOf(main.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), email)
        shadowOf(main).clickMenuItem(R.id.main_frag_menu_contact)
        // The started activity wraps the email intent in EXTRA_INTENT, which is read back to check
        // the recipient.
        val chosen = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertArrayEquals(arrayOf(AppConfig.supportEmail), chosen.getStringArrayExtra(Intent.EXTRA_EMAIL))

        // The licences screen lists each licence and shows the chosen one's text.
        shadowOf(main).clickMenuItem(R.id.main_frag_menu_licenses)
        val licences = Robolectric.buildActivity(LicensesActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // The list is the first child of the content view; six entries, Apache first, and row 5
        // opens a dialog with the MIT text.
        val list = licences.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        assertEquals(6, list.adapter.count)
        assertEquals("Apache License, Version 2.0", list.adapter.getItem(0))
        list.performItemClick(null, 5, 5)
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text
        assertTrue(message.startsWith("The MIT License") && message.contains("opensource.org/licenses/MIT"))
    }
}

/** The app with remote config publishing a later end for each season than its 2020 defaults. */
class LaterSeasonsApp : MainApplication() {
    /**
     * Builds the component from all four modules, each made from this application; only the remote
     * config differs.
     */
    override fun createComponent(): ApplicationComponent = DaggerAppComponent.builder().apply {
        setAppModule(object : AppModule(this@LaterSeasonsApp) {
            // Kotlin delegation forwards every call to the wrapped source except getSportConfig,
            // which copies the sport's config with an end of season far ahead; when the source has
            // no config for the code, the result stays null.
            override fun provideRemoteConfig(): RemoteConfig = FirebaseRemoteConfigSource(this@LaterSeasonsApp).let { config ->
                object : RemoteConfig by config {
                    override fun getSportConfig(sportCode: String) = config.getSportConfig(sportCode)?.copy(endOfSeason = "1/1/2100")
                }
            }
        })
        setLocalDataModule(LocalDataModule(this@LaterSeasonsApp))
        setRepositoryModule(RepositoryModule(this@LaterSeasonsApp))
        setViewModelFactoryModule(ViewModelFactoryModule(this@LaterSeasonsApp))
    }.build()
}
