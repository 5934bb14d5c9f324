/*
 * Runs the sign-in, profile and sign-out screens under Robolectric against ApiServer, and checks
 * what the UI shows and what is left in the preferences, the Realm and `server.state`. Replies
 * arrive on other threads, so waitFor idles the main looper until a condition holds, and dialog()
 * uses it to wait for the latest AlertDialog. Each Facebook attempt gets the result set in
 * LoginManager.next, which stop() clears. Activities started by a screen are read from its shadow
 * and built by hand, so a test can follow a flow from one screen to the next.
 */
package com.obrivio.fanblitz

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import app.config.AppConfig
import app.config.ServerUrls
import app.db.realm.AppRealmProvider
import app.userdata.AccessTokenStore
import app.userdata.SportPreferences
import app.userdata.UserPreferences
import com.facebook.AccessToken
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.obrivio.fanblitz.service.model.SharedPrefersKeys
import com.obrivio.fanblitz.service.model.SportModel
import com.obrivio.fanblitz.view.ui.activity.DownloadProfileActivity
import com.obrivio.fanblitz.view.ui.activity.EditProfileActivity
import com.obrivio.fanblitz.view.ui.activity.LaunchActivity
import com.obrivio.fanblitz.view.ui.activity.LoginActivity
import com.obrivio.fanblitz.view.ui.activity.MainActivity
import com.obrivio.fanblitz.view.ui.friends.LoginFragment
import io.reactivex.plugins.RxJavaPlugins
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.OutputStream

/** Signing in (Facebook, e-mail link), downloading and editing the profile, and signing out, through the screens. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AccountTest : AppTestBase() {
    private val token = AccessTokenStore(prefs)
    private val user = UserPreferences(prefs)

    @After fun stop() {
        // Clears the scripted Facebook result, so a value set by one test cannot reach the next.
        LoginManager.next = null
    }

    /** Idles the main looper while the network calls (other threads) finish, until [done]. */
    private fun waitFor(done: () -> Boolean) {
        // At most 300 rounds of idling, each followed by a 20 ms sleep (about six seconds). The
        // check runs after the idle, so callbacks already posted to the main thread have been
        // handled.
        repeat(300) { shadowOf(Looper.getMainLooper()).idle(); if (done()) return; Thread.sleep(20) }
        fail("Timed out")
    }

    private fun dialog(): AlertDialog {
        // getLatestDialog is null until some dialog has been created, hence the safe call.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /**
     * Reads the standard message view of an AlertDialog and throws if the dialog has none.
     */
    private val AlertDialog.message get() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    /**
     * nextStartedActivity removes the intent it returns, so a second call sees the start that
     * follows.
     */
    private fun started(from: Activity) = shadowOf(from).nextStartedActivity.component!!.className

    /**
     * Being a member, this overrides the top-level texts for this class. Unlike that one, it keeps
     * hidden and blank texts.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun login() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    @Test fun facebookSignInStoresTheProfileAndOpensTheMainScreen() {
        // With this result, the test expects seed user 1's app token and name to be stored, and
        // the login screen to finish.
        LoginManager.next = Result.success(LoginResult(AccessToken("fb-ann"), setOf("email", "public_profile")))
        val login = login()
        login.findViewById<View>(R.id.login_frag_facebook_login)!!.performClick()
        waitFor { login.isFinishing }
        assertEquals("token-ann", token.accessToken)
        assertEquals("Ann Lee", "${user.firstName} ${user.lastName}")
        // Builds the main screen from the intent the login screen started, so it gets that
        // intent's extras.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        assertFalse("the first start after the install keeps the sign-in", main.isFinishing)

        // Hosted by a fragment that waits for the sign-in (its activity does not), it tells that fragment.
        val host = LoginHost()
        // A plain activity that implements no callback holds LoginHost, which holds LoginFragment
        // as a child, so success can only be reported to the parent fragment.
        Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().apply {
            supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
            LoginManager.next = Result.success(LoginResult(AccessToken("fb-ann"), setOf("email")))
            findViewById<View>(R.id.login_frag_facebook_login)!!.performClick()
        }
        waitFor { host.signedIn }
    }

    /**
     * Adds LoginFragment as a child into its own container and records onLoginSuccess. The
     * container id is set in onCreateView, so the add in onViewCreated finds it.
     */
    class LoginHost : Fragment(), LoginFragment.Callback {
        var signedIn = false
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View =
            FrameLayout(inflater.context).apply { id = R.id.no_toolbar_fragment_container }
        override fun onViewCreated(view: View, state: Bundle?) =
            childFragmentManager.beginTransaction().add(view.id, LoginFragment.newInstance()).commitNow()
        override fun onLoginSuccess() { signedIn = true }
    }

    @Test fun aCancelledOrFailedFacebookSignInStaysOnTheLoginScreen() {
        val login = login()
        val button = login.findViewById<View>(R.id.login_frag_facebook_login)!!
        // No result is scripted for this tap, and the screen shows the cancelled text.
        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(texts(login.window.decorView).contains("Facebook login cancelled."))
        LoginManager.next = Result.success(LoginResult(AccessToken("fb-nobody"), setOf("email")))
        button.performClick()
        // This token ends in the failure dialog. It is dismissed because dialog() would otherwise
        // return this still-showing dialog for the next check.
        dialog().apply { assertEquals("Facebook login failed. Please try again.", message) }.dismiss()
        // With 503 replies, the third attempt shows the server-trouble message, the screen stays
        // open and no token is stored.
        server.failWith = 503
        LoginManager.next = Result.success(LoginResult(AccessToken("fb-ann"), setOf("email")))
        button.performClick()
        assertEquals("The server is having trouble right now. Please try again later.", dialog().message)
        assertFalse(login.isFinishing)
        assertNull(token.accessToken)
    }

    @Test fun emailSignInChecksTheAddressAndTheLinkDownloadsTheProfile() {
        // Leaving the screen before the reply comes crashes nothing.
        val errors = mutableListOf<Throwable>()
        // Errors that RxJava sends to its global handler, such as ones delivered after disposal,
        // are collected here; RxJavaPlugins.reset in AppTestBase removes the handler.
        RxJavaPlugins.setErrorHandler { errors += it }
        val left = Robolectric.buildActivity(LoginActivity::class.java).setup()
        left.get().findViewById<EditText>(R.id.login_frag_email_edittext)!!.setText("cara@example.com")
        left.get().findViewById<View>(R.id.login_frag_done_button)!!.performClick()
        // The screen is destroyed right after the request is sent.
        left.pause().stop().destroy()
        // Leaving disposes the request, which may then never reach the server; a reply that comes is given time.
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); if ("cara@example.com" !in server.sentLinks) Thread.sleep(20) }
        repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertEquals(listOf<Throwable>(), errors)

        val login = login()
        val email = login.findViewById<EditText>(R.id.login_frag_email_edittext)!!
        // Both the empty text and an address with no dot after the @ are refused. The error is
        // cleared first, so each assertion sees only this click's error.
        for (refused in listOf("", "ann@example")) {
            email.setText(refused)
            email.error = null
            login.findViewById<View>(R.id.login_frag_done_button)!!.performClick()
            assertEquals("Enter a valid email address.", email.error)
        }
        email.setText("ann@example.com")
        login.findViewById<View>(R.id.login_frag_done_button)!!.performClick()
        assertEquals("We e-mailed a login link to ann@example.com.", dialog().message)

        // Builds the link from the token the server sent to this address and opens it as a tapped
        // link. The screen that takes it stores the token.
        val launch = tapLink(Uri.parse("${ServerUrls.linkUrl}/login?access_token=${server.sentLinks["ann@example.com"]}"))
        assertEquals("token-ann", token.accessToken)
        // The launcher starts the profile download for a result, and the test builds that activity
        // itself from the recorded intent.
        val download = shadowOf(launch).nextStartedActivityForResult
        assertEquals(DownloadProfileActivity::class.java.name, download.intent.component!!.className)
        val downloading = Robolectric.buildActivity(DownloadProfileActivity::class.java, download.intent).setup().get()
        waitFor { downloading.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(downloading).resultCode)
        assertEquals("Ann", user.firstName)
        // Ann has no profile photo yet, so the profile is not complete.
        shadowOf(launch).receiveResult(download.intent, Activity.RESULT_OK, null)
        assertEquals(EditProfileActivity::class.java.name, started(launch))
    }

    @Test fun aFailedProfileDownloadOffersARetry() {
        token.accessToken = "token-ben"
        server.failWith = 503
        // Under 503 replies the download shows an error dialog instead of finishing.
        val downloading = Robolectric.buildActivity(DownloadProfileActivity::class.java).setup().get()
        val failed = dialog()
        assertEquals("The server is having trouble right now. Please try again later.", failed.message)
        assertFalse(downloading.isFinishing)
        server.failWith = null
        // The positive button retries. With the server answering again, the download ends with
        // RESULT_OK and user 2's first name stored.
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { downloading.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(downloading).resultCode)
        assertEquals("Ben", user.firstName)
    }

    @Test fun editProfileNeedsTheNamesAndUploadsThemWithThePhotoThenTheLauncherRoutesOn() {
        token.accessToken = "token-ben"
        // Only a token is stored, and the launcher starts the profile editor for a result.
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val edit = shadowOf(launch).nextStartedActivityForResult
        val screen = Robolectric.buildActivity(EditProfileActivity::class.java, edit.intent).setup().get()
        val first = screen.findViewById<EditText>(R.id.edit_profile_first_name_edittext)!!
        val last = screen.findViewById<EditText>(R.id.edit_profile_last_name_edittext)!!
        val save = screen.findViewById<View>(R.id.edit_profile_save_button)!!
        // Each save reports the first missing part: first name, then last name, then the photo,
        // the last one in a dialog.
        save.performClick()
        assertEquals("Enter your first name.", first.error)
        first.setText("Benny")
        save.performClick()
        assertEquals("Enter your last name.", last.error)
        last.setText("Cole")
        save.performClick()
        assertEquals("Tap the photo to add a profile picture.", dialog().message)

        // The camera app writes its photo to the file shared with it; then the gallery's photo replaces it.
        pickPhoto(screen, R.id.pick_photo_source_camera_container) { intent ->
            val shared = intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            // Writes a JPEG under the app's external Pictures folder, using the shared Uri's file
            // name. No data is returned, as a camera app does when EXTRA_OUTPUT is given.
            photo(File(app.getExternalFilesDir("Pictures"), shared.lastPathSegment!!).outputStream())
            null
        }
        pickPhoto(screen, R.id.pick_photo_source_gallery_container) {
            // The gallery answer carries the chosen file's Uri as its data.
            Intent().setData(Uri.fromFile(File(app.cacheDir, "gallery.jpg").apply { photo(outputStream()) }))
        }
        save.performClick()
        waitFor { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // User 2 on the server now has the new names, and the stored profile picture equals the
        // server's value.
        val ben = server.state.users.first { it.id == 2 }
        assertEquals("Benny Cole", "${ben.first_name} ${ben.last_name}")
        assertEquals(ben.profile_picture, user.profilePicture)
        // With the profile complete, the launcher opens the main screen.
        shadowOf(launch).receiveResult(edit.intent, Activity.RESULT_OK, null)
        assertEquals(MainActivity::class.java.name, started(launch))
    }

    @Test fun aRecreatedProfileScreenLeavesTheOldOneAloneAndTakesTheCamerasResult() {
        token.accessToken = "token-ben"
        // The controller is kept so that the same screen can be recreated twice.
        val controller = Robolectric.buildActivity(EditProfileActivity::class.java).setup()
        val old = controller.get()
        old.findViewById<EditText>(R.id.edit_profile_first_name_edittext)!!.setText("Benny")
        old.findViewById<EditText>(R.id.edit_profile_last_name_edittext)!!.setText("Cole")
        pickPhoto(old, R.id.pick_photo_source_gallery_container) {
            Intent().setData(Uri.fromFile(File(app.cacheDir, "gallery.jpg").apply { photo(outputStream()) }))
        }
        old.findViewById<View>(R.id.edit_profile_save_button)!!.performClick()
        // The save is in flight. The editor is recreated once the server holds the new first name,
        // and the helper checks that the reply did not change the old screen's loading layout.
        recreateAsTheAnswerComes(controller, R.id.edit_profile_loading_empty_layout) {
            server.state.users.first { it.id == 2 }.first_name == "Benny"
        }

        // Rotated while the camera app is open: its answer reaches a screen on which no source was chosen.
        controller.get().findViewById<View>(R.id.edit_profile_upload_photo_imageview)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = controller.get().supportFragmentManager.findFragmentByTag("EditProfileActivity.PICK_PHOTO_SOURCE_FRAG_TAG") as DialogFragment
        sheet.requireView().findViewById<View>(R.id.pick_photo_source_camera_container)!!.performClick()
        // The camera request's code is kept so that it can be delivered to the next instance.
        val camera = shadowOf(controller.get()).nextStartedActivityForResult
        controller.recreate()
        // The new instance gets the camera result with null data and no chosen source, and must
        // not finish because of it.
        shadowOf(controller.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null)
        assertFalse(controller.get().isFinishing)
    }

    /**
     * Writes a 64x48 JPEG at quality 90, and use closes the stream.
     */
    private fun photo(out: OutputStream) = out.use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }

    /**
     * Opens the photo source sheet, taps [source], answers the started request with RESULT_OK and
     * the intent from [answer], and checks that the sheet closed. Idling lets the sheet show and
     * the result be handled.
     */
    private fun pickPhoto(screen: EditProfileActivity, source: Int, answer: (Intent) -> Intent?) {
        screen.findViewById<View>(R.id.edit_profile_upload_photo_imageview)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = screen.supportFragmentManager.findFragmentByTag("EditProfileActivity.PICK_PHOTO_SOURCE_FRAG_TAG") as DialogFragment
        sheet.requireView().findViewById<View>(source)!!.performClick()
        val request = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, answer(request.intent))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(sheet.isAdded)
    }

    /**
     * Set by signedInMain and read by assertSignedOut, so the latter must only follow the former.
     */
    private lateinit var store: Realm

    /** The main screen, signed in; the user's store holds a sport. */
    private fun signedInMain(accessToken: String): MainActivity {
        token.accessToken = accessToken
        user.apply { userId = 1; firstName = "Ann"; lastName = "Lee"; profilePicture = "pic" }
        SportPreferences(prefs).selectedSportCode = "nfl"
        // One sport stored in the user's Realm lets sign-out be checked by the store being empty.
        store = AppRealmProvider(user).openRealm().apply { executeTransaction { it.copyToRealmOrUpdate(SportModel("nfl", "NFL")) } }
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun assertSignedOut(main: MainActivity) {
        // Sign-out must finish the main screen, clear the token, leave the profile incomplete,
        // empty the store and open the login screen.
        waitFor { main.isFinishing }
        assertNull(token.accessToken)
        assertFalse(user.isProfileComplete())
        assertTrue(store.where(SportModel::class.java).findAll().isEmpty())
        assertEquals(LoginActivity::class.java.name, started(main))
    }

    @Test fun theMenuLogoutSignsOut() {
        val main = signedInMain("token-ann")
        shadowOf(main).clickMenuItem(R.id.main_frag_menu_logout)
        assertSignedOut(main)
    }

    /**
     * Only the token differs from the menu test, and sign-out follows without any tap.
     */
    @Test fun a401FromTheServerSignsOut() = assertSignedOut(signedInMain("token-revoked"))

    @Test fun aNewAppVersionSignsOut() {
        // With "0.9" stored as the seen version, the main screen signs out on its own.
        prefs.edit().putString(SharedPrefersKeys.versionOfTheAppKey, "0.9").commit()
        assertSignedOut(signedInMain("token-ann"))
    }

    @Test fun thePrivacyPolicyButtonOpensThePolicy() {
        val login = login()
        login.findViewById<View>(R.id.login_frag_privacy_policy_button)!!.performClick()
        val opened = shadowOf(login).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(AppConfig.privacyPolicyUrl, opened.dataString)
    }
}
