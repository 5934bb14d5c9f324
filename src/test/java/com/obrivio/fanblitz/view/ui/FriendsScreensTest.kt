/*
 * Tests the friends screens as seed user 1 under Robolectric, against the server's in-memory
 * users, links and requests and a contacts provider defined here. The init block signs in, sets
 * the friend code, grants contact access and registers the provider before any screen starts.
 * Tests build FriendsListActivity or the launcher-to-main path through overview and openLink, act
 * by finding views by their visible text and clicking them, then idle or let snackbars time out
 * before checking the server's state. The share dialog's static flags are set by one test and
 * reset after each.
 */
package com.obrivio.fanblitz.view.ui

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.support.Permissions
import app.userdata.UserPreferences
import com.facebook.share.Sharer
import com.facebook.share.widget.ShareDialog
import com.obrivio.fanblitz.AppTestBase
import com.obrivio.fanblitz.AppTestRunner
import com.obrivio.fanblitz.R
import com.obrivio.fanblitz.service.model.SharedPrefersKeys
import com.obrivio.fanblitz.texts
import com.obrivio.fanblitz.view.ui.activity.FriendsListActivity
import com.obrivio.fanblitz.view.ui.activity.MainActivity
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import server.Link
import server.User

/**
 * The friends jobs as Ann (seed user 1) runs them, against the server stand-in: Ben is her friend,
 * Cara has sent her a request, and her contacts hold Dan (in the app) and two people to invite.
 * Tasks run at once (the dispatcher's scheduler is made synchronous); the screen is tall enough to
 * lay out every overview row.
 */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h4000dp")
class FriendsScreensTest : AppTestBase(synchronousTasks = true) {
    init {
        signInAnn()
        // The friend code shows up url-encoded in every invite link checked below.
        UserPreferences(prefs).apply { friendCode = "ANN234"; isPhoneNumberAdded = true }
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        // Registered under the contacts authority, so the app's contact queries reach the Contacts
        // provider below.
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
    }

    @After fun stop() {
        // ShareDialog.available is static, so it is reset after each test to keep one test's
        // setting out of the next.
        ShareDialog.available = false
    }

    @Test fun overviewShowsEachSectionAndViewMoreOpensTheListThatPagesOn() {
        (100..205).forEach { id ->
            server.state.users += User(id, first_name = "Friend", last_name = "$id", friend_code = "F$id")
            // 106 extra friends make 107 in all with the seeded one, enough to need a second page
            // in the full list.
            server.state.friends += Link(1, id)
        }
        val screen = overview()
        val texts = texts(screen)
        val sections = listOf("FRIEND REQUESTS", "Cara Diaz", "YOUR FRIENDS", "Ben Cole", "Friend 100", "Friend 103",
                "View more", "SUGGESTED FRIENDS", "Dan Fox", "INVITE FRIENDS", "Eve Stone", "Share your friend code")
        // Filtering the screen's texts to the expected ones and comparing lists checks their order
        // as well; Friend 104 being absent shows the overview stops after a few friends.
        assertEquals(texts.toString(), sections, texts.filter { it in sections })
        assertTrue("Gus Hale" in texts)
        assertNull(find(screen, "Friend 104"))
        assertNotNull(row(screen, "Cara Diaz").findViewById<View>(R.id.accept_friend_button))
        assertNull(row(screen, "Ben Cole").findViewById<View>(R.id.accept_friend_button))

        server.state.users += User(300, first_name = "Hal", last_name = "Kerr", friend_code = "HAL234")
        server.state.requests += Link(300, 1)
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.frag_friends_overview_recyclerview_swiperefresh)
        swipe.isRefreshing = true
        // Setting isRefreshing does not call the listener, so the listener is read from
        // SwipeRefreshLayout's private field and called directly.
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(swipe, "mListener").onRefresh()
        idle()
        assertFalse(swipe.isRefreshing)
        assertNotNull(row(screen, "Hal Kerr").findViewById<View>(R.id.accept_friend_button))

        find(screen, "View more")!!.performClick()
        idle()
        val list = activity.findViewById<RecyclerView>(R.id.frag_friends_list_recyclerview)
        // The first page holds 101 items; scrolling to the last one loads the rest, bringing the
        // count to all 107 friends.
        assertEquals(101, list.adapter!!.itemCount)
        list.scrollToPosition(100)
        idle()
        assertEquals(107, list.adapter!!.itemCount)
        list.scrollToPosition(106)
        idle()
        assertNull(row(list, "Friend 205").findViewById<View>(R.id.accept_friend_button))
    }

    @Test fun acceptDeclineAndDeleteReachTheServerOnceTheirSnackbarGoesAndASuggestedFriendGetsARequest() {
        server.state.users += User(300, first_name = "Hal", last_name = "Kerr", friend_code = "HAL234")
        server.state.requests += Link(300, 1)
        val screen = overview()
        row(screen, "Cara Diaz").findViewById<View>(R.id.accept_friend_button).performClick()
        // Accepting runs only once the snackbar has timed out, so the server link appears only
        // after snackbarGoes.
        snackbarGoes()
        assertTrue(server.state.friends.any { it.from == 1 && it.to == 3 })
        assertNull(row(screen, "Cara Diaz").findViewById<View>(R.id.accept_friend_button))

        row(screen, "Hal Kerr").findViewById<View>(R.id.delete_friend_button).performClick()
        snackbarGoes()
        assertTrue(server.state.requests.none { it.from == 300 })
        row(screen, "Ben Cole").findViewById<View>(R.id.delete_friend_button).performClick()
        snackbarGoes()
        assertTrue(server.state.friends.none { it.to == 2 })
        assertNull(find(screen, "Hal Kerr") ?: find(screen, "Ben Cole"))

        // A friend request to a suggested user is sent without a snackbar; a plain idle is enough
        // for it to reach the server and the row to go.
        row(screen, "Dan Fox").findViewById<View>(R.id.send_friend_request_button).performClick()
        idle()
        assertTrue(server.state.requests.any { it.from == 1 && it.to == 4 })
        assertNull(find(screen, "Dan Fox"))
    }

    @Test fun undoOnTheSnackbarCancelsTheTaskBeforeItRuns() {
        val screen = overview()
        row(screen, "Ben Cole").findViewById<View>(R.id.delete_friend_button).performClick()
        // The row disappears at once, before anything reaches the server.
        idle()
        assertNull(find(screen, "Ben Cole"))
        find(screen, "Undo")!!.performClick()
        snackbarGoes()
        assertNotNull(find(screen, "Ben Cole"))
        row(screen, "Cara Diaz").findViewById<View>(R.id.accept_friend_button).performClick()
        idle()
        find(screen, "Undo")!!.performClick()
        snackbarGoes()
        assertNotNull(row(screen, "Cara Diaz").findViewById<View>(R.id.accept_friend_button))
        // After both undos the server's friends and requests are exactly as seeded.
        assertEquals(listOf(2), server.state.friends.map { it.to })
        assertEquals(listOf(3), server.state.requests.map { it.from })
    }

    @Test fun invitingAContactWithOneNumberOpensTheSmsAppAndWithSeveralAddressesThePickerFirst() {
        val handler = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "messages"; name = "Send" } }
        // Both intents are registered so the app finds a handler for SMS and for email; the
        // template intents take empty arguments.
        for (intent in listOf(Permissions.checker.smsIntent("", ""), Permissions.checker.emailIntent(arrayOf(), "", ""))) {
            shadowOf(app.packageManager).addResolveInfoForIntent(intent, handler)
        }
        val screen = overview()
        row(screen, "Eve Stone").findViewById<View>(R.id.send_sms_invite_button).performClick()
        val sms = shadowOf(activity).nextStartedActivity
        // One number goes straight to the SMS app with that number, no picker.
        assertEquals("smsto:+1 555 010 0099", sms.dataString)
        val text = "Ann wants you to pick game winners together. Add them with the friend code: "
        assertTrue(sms.getStringExtra("sms_body")!!.startsWith(text + "https://"))
        // The link is url-encoded inside the body, so '=' reads as %3D.
        assertTrue("friend_code%3DANN234" in sms.getStringExtra("sms_body")!!)

        row(screen, "Gus Hale").findViewById<View>(R.id.send_email_invite_button).performClick()
        idle()
        // Two addresses mean no activity starts yet; a dialog lists them and the chosen one
        // becomes the only recipient.
        assertNull(shadowOf(activity).nextStartedActivity)
        find(ShadowDialog.getLatestDialog().window!!.decorView, "gus@work.example.com")!!.performClick()
        val email = shadowOf(activity).nextStartedActivity
        assertEquals(listOf("gus@work.example.com"), email.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals("Ann invited you to pick game winners", email.getStringExtra(Intent.EXTRA_SUBJECT))
        // The email body is the same text as the SMS body.
        assertEquals(sms.getStringExtra("sms_body"), email.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test fun sharingTheFriendCodeOffersWhatIsAvailableAndShowsEachResult() {
        ShareDialog.available = true
        ShareDialog.next = Result.success(Sharer.Result("post-1"))
        val screen = overview()
        // Opens a fresh sheet each time, since choosing an option closes it, and returns its root
        // view.
        fun sheet(): View {
            find(screen, "Share your friend code")!!.performClick()
            idle()
            return ShadowDialog.getLatestDialog().window!!.decorView
        }
        // The exact text list shows the share-dialog option is offered because available was set
        // true.
        assertEquals(listOf("Add friends via", "Email or text message", "Facebook", "Other apps"), texts(sheet()))
        find(sheet(), "Facebook")!!.performClick()
        assertEquals("Shared on Facebook.", ShadowToast.getTextOfLatestToast())

        find(sheet(), "Email or text message")!!.performClick()
        // The invite is started for a result, and the RESULT_OK fed back is what produces the
        // toast.
        val invite = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals("Ann invited you to pick game winners", invite.getStringExtra("com.google.android.gms.appinvite.TITLE"))
        shadowOf(activity).receiveResult(invite, Activity.RESULT_OK, null)
        assertEquals("Invite sent.", ShadowToast.getTextOfLatestToast())

        find(sheet(), "Other apps")!!.performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps a send intent whose text holds the encoded friend code.
        assertTrue("friend_code%3DANN234" in chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!)
    }

    @Test fun aFriendsInviteLinkIsKeptAndTheMainScreenOffersToAddThemAcceptSendsTheCode() {
        val pic = File(app.cacheDir, "dan.png")
        // An 8x8 PNG in the cache dir, so the link's pic parameter points at a real file and the
        // dialog can show it as a bitmap.
        pic.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val dialog = openLink("DAN234", pic.path) as AlertDialog
        assertEquals("Dan Fox", dialog.findViewById<TextView>(R.id.add_friend_frag_name_textview)!!.text)
        assertTrue(dialog.findViewById<ImageView>(R.id.add_friend_frag_profile_imageview)!!.drawable is BitmapDrawable)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(server.state.friends.any { it.from == 1 && it.to == 4 })
        // Accepting clears the kept friend code from preferences.
        assertNull(prefs.getString(SharedPrefersKeys.pendingAddFriendFriendCodeKey, null))
    }

    @Test fun ignoreDropsTheLinkAndALinkWithTheOwnCodeIsNotKept() {
        openLink("DAN234", "pic")
        // Rotated, then left and come back to, with the dialog unanswered: still one dialog, Dan's, and it answers.
        main.recreate()
        main.pause().stop().restart().resume()
        idle()
        // Only dialogs still showing are counted, and distinct drops repeats.
        val shown = ShadowDialog.getShownDialogs().filter { it.isShowing }.distinct()
        assertEquals(1, shown.size)
        assertEquals("Dan Fox", shown[0].findViewById<TextView>(R.id.add_friend_frag_name_textview)!!.text)
        (shown[0] as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertNull(prefs.getString(SharedPrefersKeys.pendingAddFriendFriendCodeKey, null))
        assertEquals(listOf(2), server.state.friends.map { it.to })
        assertTrue(server.state.requests.none { it.to == 4 })
        // A link carrying the user's own code yields no dialog.
        assertNull(openLink("ANN234", "pic"))
    }

    /**
     * Set by openLink and read by the rotation test to drive the main screen's lifecycle.
     */
    private lateinit var main: ActivityController<MainActivity>

    /** Opens the link as the launcher does, then the main screen it leads to; returns the dialog shown there. */
    private fun openLink(code: String, pic: String): Dialog? {
        // Resetting drops dialogs from earlier steps, so the null or dialog returned belongs to
        // this link.
        ShadowDialog.reset()
        val link = "https://app.sportsapp.example/invite?friend_code=$code&first_name=Dan&last_name=Fox&pic=$pic"
        val launch = tapLink(Uri.parse(link))
        idle()
        // Built from the intent the launcher started, so the link's data reaches the main screen.
        main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(launch).nextStartedActivity).setup()
        idle()
        return ShadowDialog.getLatestDialog()
    }

    /**
     * Set by each overview call; tests read its views and the activities it starts.
     */
    private lateinit var activity: FriendsListActivity

    /**
     * The tall screen set in the class's config lets every row lay out, so find can reach them
     * all.
     */
    private fun overview(): View {
        activity = Robolectric.buildActivity(FriendsListActivity::class.java).setup().get()
        idle()
        return activity.window.decorView
    }

    private fun snackbarGoes() {
        // Moves the looper clock 5 s so the snackbar times out and its deferred task runs, then
        // idles for the network call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        idle()
    }

    /**
     * 40 rounds with 25 ms sleeps, about 1 s real, let calls on other threads post back.
     */
    private fun idle() = repeat(40) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) }

    /**
     * Depth-first in child order, returning the first exact text match; an invisible or gone view
     * hides its whole subtree.
     */
    private fun find(view: View, text: String): View? = when {
        view.visibility != View.VISIBLE -> null
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    /**
     * Takes the matched text's parent as the row, so the text must sit directly in the row layout.
     */
    private fun row(root: View, text: String) = find(root, text)!!.parent as View

    /** The device's contacts: Dan is in the app; Eve has one number, Gus two e-mail addresses. */
    class Contacts : ContentProvider() {
        /**
         * Each entry's list index is its contact id; the triple holds the name, the email
         * addresses and the phone numbers.
         */
        private val people = listOf(Triple("Dan Fox", listOf("dan@example.com"), listOf<String>()),
                Triple("Eve Stone", listOf(), listOf("+1 555 010 0099")),
                Triple("Gus Hale", listOf("gus@example.com", "gus@work.example.com"), listOf()))

        /**
         * Uses the caller's projection, so it must name two columns for the contacts query and one
         * for the others, or addRow throws. For emails and phones the first selection argument
         * must be a contact's index; any URI other than the contacts and email ones returns phone
         * numbers.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            MatrixCursor(projection).apply {
                when (uri) {
                    ContactsContract.Contacts.CONTENT_URI -> people.forEachIndexed { i, p -> addRow(arrayOf(i.toString(), p.first)) }
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI -> people[args!![0].toInt()].second.forEach { addRow(arrayOf(it)) }
                    else -> people[args!![0].toInt()].third.forEach { addRow(arrayOf(it)) }
                }
            }

        /**
         * Only queries are served; the provider reports itself ready and ignores writes.
         */
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }
}
