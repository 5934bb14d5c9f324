/*
 * Drives the app's background entry points under Robolectric: a launch intent with game extras,
 * channel creation at launch, the messaging service start, the update broadcast and the
 * pending-task worker. Each test signs in when it needs to, starts one component, then pumps the
 * main looper with idleUntil until a view or the server's recorded state shows the result. The
 * worker test depends on call order: the server fails first so the pick stays pending, then
 * recovers before the worker runs.
 */
package com.obrivio.fanblitz

import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.config.AppConfig
import app.userdata.SportPreferences
import com.obrivio.fanblitz.service.service.FanBlitzFirebaseMessagingService
import com.obrivio.fanblitz.service.service.UpdateAppBroadcastReceiver
import com.obrivio.fanblitz.service.work.PendingTasksWorker
import com.obrivio.fanblitz.view.ui.MainApplication
import com.obrivio.fanblitz.view.ui.activity.LaunchActivity
import com.obrivio.fanblitz.view.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The jobs that start outside the screens: a tapped game notification, the notification channels,
 * a new messaging token, the update-app broadcast and the pending-task worker (server stand-in).
 */
@RunWith(AppTestRunner::class)
class BackgroundJobsTest : AppTestBase(synchronousTasks = true) {
    /** Runs the main looper (its clock too) while network calls on real threads finish. */
    private fun idleUntil(done: () -> Boolean) {
        // Checks before each round, so an already-met condition returns without idling; each round
        // moves the looper clock 50 ms and sleeps 20 ms of real time so background threads can
        // post back, giving up after 100 rounds (5 s of looper time, about 2 s real).
        for (i in 0 until 100) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    @Test fun aTappedGameNotificationOpensTheMainScreenOnItsSport() {
        signInAnn()
        // The extras carry an action key and the sport code the main screen must open on.
        val tap = Intent(app, LaunchActivity::class.java).putExtra("action", "pick_game").putExtra("sport", "nba")
        val launch = Robolectric.buildActivity(LaunchActivity::class.java, tap).setup().get()
        // The launcher must start exactly one activity, the main screen, and finish itself; the
        // second read returning null proves there was no further start.
        val next = shadowOf(launch).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertNull(shadowOf(launch).nextStartedActivity)
        assertTrue(launch.isFinishing)

        // Built from the very intent the launcher started, so whatever the launcher put on it
        // reaches the main screen; the label is polled because it fills in only after loading.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val sport = main.findViewById<TextView>(R.id.frag_main_select_sport_current_sport_textview)
        idleUntil { sport.text == "NBA" }
        assertEquals("nba", SportPreferences(prefs).selectedSportCode)
    }

    @Test fun launchCreatesTheAnnouncementAndReminderChannels() {
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        val channels = app.getSystemService(NotificationManager::class.java).notificationChannels
        // Compared as id-to-name pairs sorted by id, so the order of creation does not matter,
        // while an extra or renamed channel fails.
        assertEquals(listOf(app.getString(R.string.annoucements_notification_channel_id) to "Announcements",
                app.getString(R.string.pick_games_reminder_notification_channel_id) to "NFL reminder"),
                channels.map { it.id to it.name.toString() }.sortedBy { it.first })
    }

    @Test fun aNewTokenInjectsTheMessagingService() {
        signInAnn()
        // Only creation and a start command are driven; idling the looper lets posted work finish
        // before the injected user manager is read.
        val service = Robolectric.buildService(FanBlitzFirebaseMessagingService::class.java).create().startCommand(0, 1).get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Ann", service.userManager.firstName)
    }

    @Test fun theUpdateBroadcastOpensTheStorePageInANewTask() {
        // An explicit broadcast to the receiver class; the following idle delivers it.
        app.sendBroadcast(Intent(app, UpdateAppBroadcastReceiver::class.java))
        shadowOf(Looper.getMainLooper()).idle()
        val store = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(AppConfig.playStoreUrl, store.dataString)
        // The store page is started from the application context, which needs the new-task flag;
        // the bit test is nonzero only if the receiver set it.
        assertTrue(store.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test fun aPickLeftPendingWhileTheServerWasDownReachesItOnTheWorkersRun() {
        signInAnn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The team view exists only once the first card is laid out, so its presence marks the
        // games as loaded.
        idleUntil { main.findViewById<View>(R.id.home_team_background) != null }
        // From here the server answers every call with 503, so the tap's pick can only be kept
        // locally; progress 1 shows the screen counted it anyway while the server holds no pick
        // for game 3.
        server.failWith = 503
        main.findViewById<View>(R.id.home_team_background).performClick()
        idleUntil { main.findViewById<ProgressBar>(R.id.main_frag_games_progressbar).progress == 1 }
        assertTrue(server.state.picks.none { it.game_id == 3 })

        server.failWith = null
        // Each start of the app schedules the periodic run again; it stays one run.
        (app as MainApplication).scheduleWorkers()
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosByTag(PendingTasksWorker::class.java.name).get().size)
        // A one-time run of the same worker avoids waiting for the periodic interval; it must
        // deliver the kept pick as user 1's home pick for game 3.
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(PendingTasksWorker::class.java))
        idleUntil { server.state.picks.any { it.user_id == 1 && it.game_id == 3 && it.home_or_away == "home" } }
    }
}
