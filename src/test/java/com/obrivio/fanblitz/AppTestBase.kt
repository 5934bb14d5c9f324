/*
 * Shared fixture for the app tests. Each test instance starts its own ApiServer, sets its url in a
 * system property, and takes the Robolectric application and its default preferences. Properties
 * run in declaration order before any subclass field, so the server is up before a subclass's
 * fields or init blocks use it. After each test the server stops and RxJava's plugins are reset,
 * which also undoes the trampoline and any error handler a test set. The helpers open a link as a
 * tap would, recreate a screen while a reply is pending, and store a signed-in user.
 */
package com.obrivio.fanblitz

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.userdata.AccessTokenStore
import app.userdata.SportPreferences
import app.userdata.UserPreferences
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import server.ApiServer

/**
 * The app-level tests' setup: the server stand-in (its url in fanblitz.apiUrl) and the default
 * preferences; with [synchronousTasks], the single scheduler (the dispatcher's) runs tasks at once.
 */
abstract class AppTestBase(synchronousTasks: Boolean = false) {
    protected val server = ApiServer().start().also { System.setProperty("fanblitz.apiUrl", it.url) }
    protected val app = RuntimeEnvironment.getApplication()
    protected val prefs = PreferenceManager.getDefaultSharedPreferences(app)

    /**
     * The trampoline runs each task on the calling thread before the scheduling call returns.
     */
    init { if (synchronousTasks) RxJavaPlugins.setSingleSchedulerHandler { Schedulers.trampoline() } }

    @After fun stopServer() {
        server.stop()
        System.clearProperty("fanblitz.apiUrl")
        RxJavaPlugins.reset()
    }

    /** A tapped [link]: starts the activity that the package manager resolves it to, as Android does. */
    protected fun tapLink(link: Uri): Activity {
        val view = Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE)
        // Resolution goes through the manifest's intent filters, and a link that no activity takes
        // fails the test.
        val target = app.packageManager.resolveActivity(view, 0)?.activityInfo ?: throw AssertionError("No activity takes $link.")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(target.name) as Class<Activity>
        // setClassName makes the intent explicit for the activity the resolver chose.
        return Robolectric.buildActivity(type, view.setClassName(target.packageName, target.name)).setup().get()
    }

    /**
     * Recreates the screen as a request's answer comes (the main looper not run meanwhile): the
     * answer no longer reaches the old screen, whose [loadingLayout] stays loading.
     */
    protected fun recreateAsTheAnswerComes(controller: ActivityController<out Activity>, loadingLayout: Int, answered: () -> Boolean) {
        val old = controller.get()
        // Polls up to 500 times with 10 ms sleeps (about five seconds), then sleeps 300 ms more so
        // the reply can be queued on the main looper, which is not run meanwhile.
        for (i in 0 until 500) if (!answered()) Thread.sleep(10)
        Thread.sleep(300)
        // The queued reply is handled only by the idle after recreate, when the old screen has
        // already been replaced.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        // The first child of the old screen's loading layout must still be GONE.
        assertEquals(View.GONE, old.findViewById<ViewGroup>(loadingLayout).getChildAt(0).visibility)
    }

    /** Ann (seed user 1) signed in with her profile, nfl chosen, this version seen. */
    protected fun signInAnn() {
        // Uses the same preference stores and keys as the screens, so they read this user.
        AccessTokenStore(prefs).accessToken = "token-ann"
        UserPreferences(prefs).apply { userId = 1; firstName = "Ann"; lastName = "Lee"; profilePicture = "pic" }
        SportPreferences(prefs).selectedSportCode = "nfl"
    }
}

/** The non-blank texts of the visible text views under [view]. */
fun texts(view: View): List<String> = when {
    // Hidden views and everything under them are skipped, and blank texts are dropped.
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
