package com.obrivio.fanblitz

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.userdata.AccessTokenStore
import app.userdata.AppVersionTracker
import app.userdata.SportPreferences
import app.userdata.UserPreferences
import com.obrivio.fanblitz.view.ui.activity.LaunchActivity
import com.obrivio.fanblitz.view.ui.activity.LoginActivity
import com.obrivio.fanblitz.view.ui.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import server.ApiServer
import java.io.File

/**
 * The app as a user starts it: the launcher activity, against the server stand-in. Also the README's
 * start command, which prints the texts the main screen shows and writes target/start.png.
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    private val server = ApiServer().start().also { System.setProperty("fanblitz.apiUrl", it.url) }
    private val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    @After fun stop() {
        server.stop()
        System.clearProperty("fanblitz.apiUrl")
    }

    @Test fun withoutATokenTheLauncherLeadsToLogin() {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        assertEquals(LoginActivity::class.java.name, shadowOf(launch).nextStartedActivity.component!!.className)
    }

    init { org.robolectric.shadows.ShadowLog.stream = System.out }

    @Test fun signedInWithACompleteProfileTheLauncherLeadsToTheGames() {
        AccessTokenStore(prefs).accessToken = "token-ann"
        UserPreferences(prefs).apply { userId = 1; firstName = "Ann"; lastName = "Lee"; profilePicture = "pic" }
        SportPreferences(prefs).selectedSportCode = "nfl"
        AppVersionTracker(RuntimeEnvironment.getApplication(), prefs).hasVersionChanged()
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val next = shadowOf(launch).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        repeat(60) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        val root = main.window.decorView
        val texts = texts(root)
        println("Main screen shows: $texts")
        assertTrue(texts.toString(), texts.any { "Harbor City" in it })
        val shot = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        File("target/start.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
