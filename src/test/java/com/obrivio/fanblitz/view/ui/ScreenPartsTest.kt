/*
 * Exercises three shared screen pieces under Robolectric on a bare Application, each hosted by a
 * LicensesActivity that setup() takes through create, start and resume. The pieces are how
 * LoadingEmptyLayout switches between its views, how the SMS invite intent counts only once some
 * activity resolves it, and how LifecycleCompositeDisposable ties disposal to the activity. The
 * shared activity serves only as a Context. The disposal test builds its own activity so it can
 * destroy it.
 */
package com.obrivio.fanblitz.view.ui

import android.app.Application
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.core.support.Permissions
import com.obrivio.fanblitz.R
import com.obrivio.fanblitz.view.ui.activity.LicensesActivity
import com.obrivio.fanblitz.view.ui.widget.LoadingEmptyLayout
import io.reactivex.disposables.Disposables
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScreenPartsTest {
    /**
     * JUnit makes a new instance of the class for each test method, so each test gets its own
     * activity.
     */
    private val activity = Robolectric.buildActivity(LicensesActivity::class.java).setup().get()

    @Test fun loadingEmptyLayoutShowsTheContentFirstThenOneViewAtATime() {
        // The layout's root must be a LoadingEmptyLayout, or the cast throws; with no parent
        // given, inflate returns that root itself.
        val layout = LayoutInflater.from(activity).inflate(R.layout.activity_edit_profile, null) as LoadingEmptyLayout
        val content = layout.getChildAt(0)
        assertEquals(View.VISIBLE, content.visibility)
        layout.setLoading(false)
        assertEquals(View.GONE, content.visibility)
        layout.setEmptyViewMessage("Nothing here")
        layout.showEmptyView(true)
        // The empty view must be the one child left visible, or single() throws.
        val shown = (0 until layout.childCount).map { layout.getChildAt(it) }.filter { it.visibility == View.VISIBLE }
        assertEquals("Nothing here", (shown.single() as TextView).text)
    }

    @Test fun inviteIntentsCountOnlyWhenSomeAppHandlesThem() {
        val sms = Permissions.checker.smsIntent("5551234", "Join me")
        // Robolectric's package manager resolves no intent until one is registered, so before the
        // handler is added the invite does not count.
        assertFalse(Permissions.checker.hasPermissions(activity, sms))
        val handler = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "sms.app"; name = "Sms" } }
        shadowOf(activity.packageManager).addResolveInfoForIntent(sms, handler)
        assertTrue(Permissions.checker.hasPermissions(activity, sms))
        assertEquals("Join me", sms.getStringExtra("sms_body"))
    }

    @Test fun addedDisposablesAreDisposedWhenTheActivityIsDestroyed() {
        val controller = Robolectric.buildActivity(LicensesActivity::class.java).setup()
        val disposable = Disposables.empty()
        LifecycleCompositeDisposable.from(controller.get()) += disposable
        assertFalse(disposable.isDisposed)
        controller.destroy()
        assertTrue(disposable.isDisposed)
    }
}
