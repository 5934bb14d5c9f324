/*
 * Starts the app from its launcher activity under Robolectric with native graphics, so drawing
 * produces real pixels. One test checks the signed-out route to login; the other follows the
 * signed-in route to MainActivity, waits, prints every text on screen, asserts a team name appears
 * and saves a PNG of the window.
 */
package com.obrivio.fanblitz

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.obrivio.fanblitz.view.ui.activity.LaunchActivity
import com.obrivio.fanblitz.view.ui.activity.LoginActivity
import com.obrivio.fanblitz.view.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app as a user starts it: the launcher activity, against the server stand-in. Also the README's
 * start command, which prints the texts the main screen shows and writes target/start.png.
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest : AppTestBase() {
    @Test fun withoutATokenTheLauncherLeadsToLogin() {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        assertEquals(LoginActivity::class.java.name, shadowOf(launch).nextStartedActivity.component!!.className)
    }

    /**
     * Runs once for each test instance, so the app's log lines go to standard output in every
     * test.
     */
    init { org.robolectric.shadows.ShadowLog.stream = System.out }

    @Test fun signedInWithACompleteProfileTheLauncherLeadsToTheGames() {
        signInAnn()
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val next = shadowOf(launch).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // 60 rounds of idling with 50 ms real sleeps, about 3 s, let the game fetch finish on its
        // threads.
        repeat(60) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        val root = main.window.decorView
        val texts = texts(root)
        println("Main screen shows: $texts")
        assertTrue(texts.toString(), texts.any { "Harbor City" in it })
        // createBitmap rejects a zero width or height, so the sizes are raised to at least 1 if
        // the window was never laid out.
        val shot = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        File("target/start.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
