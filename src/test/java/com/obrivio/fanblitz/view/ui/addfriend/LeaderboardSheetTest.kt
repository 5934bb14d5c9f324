/*
 * Opens the leaderboard sheet the way a user does, by tapping the leaderboard bar on MainActivity,
 * and reads what the sheet's dialog window shows. main and sheet are both lazy, so a test changes
 * `server.state` first. The first read of the sheet then signs Ann in, builds the activity, taps
 * the bar and keeps the latest dialog's decor view for every later view() call. rows() flattens
 * the friends list's visible texts, three per row: rank, name, score.
 */
package com.obrivio.fanblitz.view.ui.addfriend

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.obrivio.fanblitz.AppTestBase
import com.obrivio.fanblitz.AppTestRunner
import com.obrivio.fanblitz.R
import com.obrivio.fanblitz.view.ui.activity.FriendsListActivity
import com.obrivio.fanblitz.view.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.Pick

/**
 * The leaderboard sheet as a user opens it from the main screen's leaderboard bar, against the
 * server stand-in (Ann, signed in, has one friend, Ben; nfl has weeks 1 and 2, week 1 played).
 */
@RunWith(AppTestRunner::class)
class LeaderboardSheetTest : AppTestBase() {
    /**
     * signInAnn() runs before the activity is built, so the activity starts signed in.
     */
    private val main by lazy {
        signInAnn()
        Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }
    private val sheet by lazy {
        idle()
        main.findViewById<View>(R.id.main_frag_leaderboard_container).performClick()
        idle()
        ShadowDialog.getLatestDialog().window!!.decorView
    }

    /**
     * Forty rounds of draining the main looper with 25 ms sleeps give background loads about a
     * second to post their results.
     */
    private fun idle() = repeat(40) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) }

    private fun view(id: Int) = sheet.findViewById<View>(id)

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun rows() = texts(view(R.id.leaderboard_frag_friends_recyclerview))

    private fun week() = (view(R.id.leaderboard_frag_week_number_textview) as TextView).text.toString()

    @Test fun theCurrentWeekShowsTheFriendsInScoreOrderWithTheUserHighlighted() {
        // With week 2 decided 20 to 10 and the picks below, Ben leads week 2 with 2 to Ann's 1.
        server.state.games.filter { it.game_week == "2" }.forEach { it.final_home_score = 20; it.final_away_score = 10 }
        server.state.picks += listOf(Pick(1, 3, "home"), Pick(2, 3, "home"), Pick(2, 4, "home"))
        assertEquals("2", week())
        assertEquals(listOf("1.", "Ben Cole", "2", "2.", "Ann Lee", "1"), rows())
        // Ann's row is the second child. Her name takes the accent color because she is the
        // signed-in user.
        val ann = (view(R.id.leaderboard_frag_friends_recyclerview) as RecyclerView).getChildAt(1)
        assertEquals(ContextCompat.getColor(main, R.color.accent),
                ann.findViewById<TextView>(R.id.leaderboard_adap_user_name_textview).currentTextColor)
        val updated = (view(R.id.leaderboard_frag_last_updated_textview) as TextView).text.toString()
        // The data was loaded moments ago, so the text reads 0 or 1 seconds, singular or plural.
        assertTrue(updated, updated.matches(Regex("Last updated [01] seconds? ago")))
        assertEquals(View.VISIBLE, view(R.id.leaderboard_frag_go_back_week_button).visibility)
        // Week 2 is the last week, so there is no forward arrow.
        assertEquals(View.INVISIBLE, view(R.id.leaderboard_frag_go_forward_week_button).visibility)
    }

    @Test fun theArrowsStepBackAWeekAndForwardAgainOnceTheContentHasSlidOut() {
        // Week 2 has no results, so both scores are 0, and with the tie Ann is listed first.
        assertEquals(listOf("1.", "Ann Lee", "0", "2.", "Ben Cole", "0"), rows())
        view(R.id.leaderboard_frag_go_back_week_button).performClick()
        // The tap starts a slide-out animation, and the week changes only after it ends, so week()
        // still reads 2 until idle() runs.
        assertNotNull(view(R.id.leaderboard_frag_loading_empty_layout).animation)
        assertEquals("2", week())
        idle()
        assertEquals("1", week())
        // In the played week 1, Ben has 3 and Ann has 1.
        assertEquals(listOf("1.", "Ben Cole", "3", "2.", "Ann Lee", "1"), rows())
        // Week 1 is the first week, so the back arrow hides.
        assertEquals(View.INVISIBLE, view(R.id.leaderboard_frag_go_back_week_button).visibility)
        assertEquals(View.VISIBLE, view(R.id.leaderboard_frag_go_forward_week_button).visibility)
        view(R.id.leaderboard_frag_go_forward_week_button).performClick()
        idle()
        assertEquals("2", week())
        assertEquals(listOf("1.", "Ann Lee", "0", "2.", "Ben Cole", "0"), rows())
    }

    @Test fun withNoFriendsTheEmptyViewsButtonOpensTheFriendsScreen() {
        server.state.friends.clear()
        assertEquals(listOf(main.getString(R.string.no_friends_leaderboard_empty_message)),
                texts(view(R.id.leaderboard_frag_loading_empty_layout)))
        // With no friends both arrows are GONE, unlike the INVISIBLE arrow at either end of the
        // week range.
        assertEquals(View.GONE, view(R.id.leaderboard_frag_go_back_week_button).visibility)
        assertEquals(View.GONE, view(R.id.leaderboard_frag_go_forward_week_button).visibility)
        view(R.id.leaderboard_frag_add_friends_button).performClick()
        assertEquals(FriendsListActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
