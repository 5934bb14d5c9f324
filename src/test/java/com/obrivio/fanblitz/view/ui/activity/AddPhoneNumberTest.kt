/*
 * Drives adding a phone number from start to finish. The friends screen opens
 * AddPhoneNumberToAccountActivity for a result, and the user enters the number and then the code
 * that `server` sent for it. Once READ_CONTACTS is granted, the device contacts served by
 * DeviceContacts become friends and suggestions. The init block builds the state every test starts
 * from: Ben's prefs and token, a number already held on the server, an empty Realm and two
 * contacts. enter() types, taps and waits, idle() pumps the main looper, and views() and
 * dialogMessage() read what the screen shows.
 */
package com.obrivio.fanblitz.view.ui.activity

import android.Manifest.permission.READ_CONTACTS
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.WorkForegroundUpdater
import androidx.work.impl.utils.WorkProgressUpdater
import app.data.query.QueryFactory
import app.data.query.getAllSuggestedFriends
import app.db.realm.AppRealmProvider
import app.userdata.AccessTokenStore
import app.userdata.UserPreferences
import com.obrivio.fanblitz.AppTestBase
import com.obrivio.fanblitz.AppTestRunner
import com.obrivio.fanblitz.R
import com.obrivio.fanblitz.service.work.SyncRepositoriesWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.concurrent.CompletableFuture.supplyAsync
import java.util.concurrent.TimeUnit

/**
 * Ben (no phone number yet) adds one from the friends screen and lets the app read his contacts:
 * Cara (in the app, by her number) and Zoe (not in the app).
 */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "h1200dp")
class AddPhoneNumberTest : AppTestBase() {
    /**
     * Ben's signed-in profile in the shared prefs. His id, 2, belongs to the server user at
     * users[1], which the tests check or change as Ben's account.
     */
    private val user = UserPreferences(prefs).apply { userId = 2; firstName = "Ben"; lastName = "Cole"; profilePicture = "pic"; friendCode = "BEN234" }

    init {
        AccessTokenStore(prefs).accessToken = "token-ben"
        // Gives the server user at index 2 the number that the contact Cara holds in another
        // format. That match is how she is found in the app, and why entering it is refused as
        // another account's.
        server.state.users[2].phone_number = "+1 201 555 0103"
        // Empties this user's Realm so the friends, suggestions and ids each test reads come only
        // from what that test syncs.
        AppRealmProvider(user).openRealm().apply { executeTransaction { it.deleteAll() }; close() }
        // Registers DeviceContacts for ContactsContract.AUTHORITY, so the app's contact queries
        // and addContact's inserts reach the same in-memory tables.
        Robolectric.setupContentProvider(DeviceContacts::class.java, ContactsContract.AUTHORITY)
        addContact("Cara", "(201) 555-0103")
        addContact("Zoe", "201 555 0199")
    }

    @Test fun aNumberThroughConfirmationThenTheContactsFillTheFriendsScreen() {
        val friends = Robolectric.buildActivity(FriendsListActivity::class.java).setup().get()
        idle()
        views(friends).filterIsInstance<Button>().first { it.text == "Add phone number" }.performClick()
        val started = shadowOf(friends).nextStartedActivityForResult
        assertEquals(AddPhoneNumberToAccountActivity::class.java.name, started.intent.component!!.className)
        val screen = Robolectric.buildActivity(AddPhoneNumberToAccountActivity::class.java, started.intent).setup().get()
        // A number without an area code is refused with a dialog.
        enter(screen, R.id.add_phone_number_add_number_edittext, "555 0100", R.id.add_phone_number_phone_number_entered_button)
        assertEquals("Enter a valid phone number.", dialogMessage())
        enter(screen, R.id.add_phone_number_add_number_edittext, "(201) 555-0123", R.id.add_phone_number_phone_number_entered_button)
        assertEquals("We sent a code to (201) 555-0123.", screen.findViewById<TextView>(R.id.confirm_code_title_textview).text)
        // sentCodes is keyed by the number in the form the user typed it.
        enter(screen, R.id.confirm_phone_number_edittext, server.sentCodes.getValue("(201) 555-0123"), R.id.confirm_phone_number_button)
        // users[1] is Ben's server account, so the number must be marked as added both locally and
        // on the server.
        assertTrue(user.isPhoneNumberAdded && server.state.users[1].phone_number_added)

        screen.findViewById<Button>(R.id.add_phone_to_account_grant_permission_button).performClick()
        assertEquals(listOf(READ_CONTACTS), shadowOf(screen).lastRequestedPermission.requestedPermissions.toList())
        // Robolectric neither shows the permission dialog nor answers the request. The test grants
        // the permission on the shadow application and then delivers the result by hand.
        shadowOf(app).grantPermissions(READ_CONTACTS)
        screen.onRequestPermissionsResult(0, arrayOf(READ_CONTACTS), intArrayOf(PERMISSION_GRANTED))
        assertTrue(screen.isFinishing)
        // Hands the finished screen's result code back to the friends screen with no data intent,
        // as the system does on return.
        shadowOf(friends).receiveResult(started.intent, shadowOf(screen).resultCode, null)
        val texts = { views(friends).filterIsInstance<TextView>().map { it.text.toString() } }
        // The contact rows arrive asynchronously, so the test waits for Zoe, the contact who is
        // not in the app.
        idle { "Zoe" in texts() }
        // Cara shows under her app name, and the add-number button is gone; the message prints the
        // whole list if the check fails.
        assertTrue(texts().toString(), texts().containsAll(listOf("Cara Diaz", "Zoe")) && "Add phone number" !in texts())
    }

    @Test fun eachServerErrorKindShowsItsOwnMessage() {
        val screen = Robolectric.buildActivity(AddPhoneNumberToAccountActivity::class.java).setup().get()
        val number = { n: String -> enter(screen, R.id.add_phone_number_add_number_edittext, n, R.id.add_phone_number_phone_number_entered_button) }
        val code = { c: String -> enter(screen, R.id.confirm_phone_number_edittext, c, R.id.confirm_phone_number_button) }
        // This is the number users[2] holds, written differently.
        number("(201) 555-0103")
        assertEquals("This phone number belongs to another account.", dialogMessage())
        number("(201) 555-0124")
        code("000000")
        assertEquals("That code does not match.", dialogMessage())
        // With a code life of zero, the right code has already expired when it is checked.
        server.codeLifeMs = 0
        code(server.sentCodes.getValue("(201) 555-0124"))
        assertEquals("This code has expired. Ask for a new one.", dialogMessage())

        // Taken meanwhile by another account: the message, then the number step again.
        server.codeLifeMs = 60_000
        // users[3] takes the same number, as bare digits and marked added, after Ben's code was
        // sent. The confirm step is what meets the conflict.
        server.state.users[3].apply { phone_number = "2015550124"; phone_number_added = true }
        code(server.sentCodes.getValue("(201) 555-0124"))
        assertEquals("This phone number belongs to another account.", dialogMessage())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.add_phone_number_container).visibility)
        assertFalse(user.isPhoneNumberAdded)
    }

    @Test fun aRequestRunningAsTheScreenIsRecreatedLeavesTheOldScreenAlone() {
        val controller = Robolectric.buildActivity(AddPhoneNumberToAccountActivity::class.java).setup()
        val number = "(201) 555-0124"
        controller.get().findViewById<EditText>(R.id.add_phone_number_add_number_edittext).setText(number)
        controller.get().findViewById<Button>(R.id.add_phone_number_phone_number_entered_button).performClick()
        // The answer to this request shows as a code for the number appearing in sentCodes.
        recreateAsTheAnswerComes(controller, R.id.add_phone_number_loading_empty) { number in server.sentCodes }
        enter(controller.get(), R.id.add_phone_number_add_number_edittext, number, R.id.add_phone_number_phone_number_entered_button)
        controller.get().findViewById<EditText>(R.id.confirm_phone_number_edittext).setText(server.sentCodes.getValue(number))
        controller.get().findViewById<Button>(R.id.confirm_phone_number_button).performClick()
        // The same check for the confirm step: it is answered once Ben is marked as having a
        // number.
        recreateAsTheAnswerComes(controller, R.id.add_phone_number_loading_empty) { user.isPhoneNumberAdded }
    }

    @Test fun theWorkerRefreshesSuggestedFriendsOnceTheNumberIsAddedAndTheContactsMayBeRead() {
        val workManager = WorkManagerImpl.getInstance(app)
        // The periodic sync work is already enqueued, tagged with the worker's class name;
        // single() fails unless exactly one such entry exists.
        val id = workManager.getWorkInfosByTag(SyncRepositoriesWorker::class.java.name).get().single().id
        val spec = supplyAsync { workManager.workDatabase.workSpecDao().getWorkSpec(id.toString()) }.get()
        assertEquals(TimeUnit.HOURS.toMillis(3), spec.intervalDuration)
        // Built and started as WorkManager does when its time comes: its factory, the WorkSpec's class.
        val run = {
            val factory = workManager.configuration.workerFactory
            val params = WorkerParameters(id, spec.input, listOf(), WorkerParameters.RuntimeExtras(), 0, workManager.configuration.executor,
                    workManager.workTaskExecutor, factory, WorkProgressUpdater(workManager.workDatabase, workManager.workTaskExecutor),
                    WorkForegroundUpdater(workManager.processor, workManager.workTaskExecutor))
            val result = factory.createWorkerWithDefaultFallback(app, spec.workerClassName, params)!!.startWork()
            idle { result.isDone }
            assertEquals(ListenableWorker.Result.success(), result.get())
        }
        // Ben's account already has a number, stored as bare digits, on the server and in prefs
        // alike.
        server.state.users[1].apply { phone_number = "2015550123"; phone_number_added = true }
        user.isPhoneNumberAdded = true
        run()
        // Without READ_CONTACTS the run still succeeds but suggests nobody.
        assertEquals(listOf<Int>(), suggestedIds())
        shadowOf(app).grantPermissions(READ_CONTACTS)
        run()
        // With contacts readable, only user 3 is suggested, because Cara's number matches that
        // account and Zoe's matches none.
        assertEquals(listOf(3), suggestedIds())
    }

    private fun suggestedIds(): List<Int> {
        val realm = AppRealmProvider(user).openRealm()
        return QueryFactory().createUserQueries(realm).getAllSuggestedFriends(realm).findAll().map { it.id }.also { realm.close() }
    }

    /**
     * Inserts the contact, then a phone row linked to it by the id parsed from the Uri that
     * DeviceContacts.insert returns.
     */
    private fun addContact(name: String, number: String) {
        val contact = app.contentResolver.insert(ContactsContract.Contacts.CONTENT_URI,
                ContentValues().apply { put(ContactsContract.Contacts.DISPLAY_NAME, name) })!!
        app.contentResolver.insert(Phone.CONTENT_URI,
                ContentValues().apply { put(Phone.CONTACT_ID, ContentUris.parseId(contact)); put(Phone.NUMBER, number) })
    }

    /**
     * Returns once the loading layout's first child, where the content sits, shows again, or after
     * 5 s.
     */
    private fun enter(screen: Activity, field: Int, text: String, button: Int) {
        screen.findViewById<EditText>(field).setText(text)
        screen.findViewById<Button>(button).performClick()
        idle { screen.findViewById<ViewGroup>(R.id.add_phone_number_loading_empty).getChildAt(0).visibility == View.VISIBLE }
    }

    /**
     * Reads the message view of the latest dialog; if no dialog has been shown, the call throws.
     */
    private fun dialogMessage() = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()

    /** Runs the main looper (network results, fades) until done() or for 5 s at most, then half a second more. */
    private fun idle(done: () -> Boolean = { true }) {
        val end = System.currentTimeMillis() + 5000
        // Each turn moves the main looper's clock on 20 ms, running whatever falls due, and sleeps
        // 10 ms so other threads can post their results.
        while (!done() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(10) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    /**
     * Lists the window's views depth first. A view that is not VISIBLE is dropped with its whole
     * subtree, so views on hidden steps never match.
     */
    private fun views(activity: Activity): List<View> {
        fun all(view: View): List<View> = if (view.visibility != View.VISIBLE) emptyList()
                else listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
        return all(activity.window.decorView)
    }

    /** The device's contacts (Robolectric has no contacts provider): a table for each Uri's last segment. */
    class DeviceContacts : ContentProvider() {
        /**
         * An in-memory database made on first use. Its column names are those of the
         * ContactsContract constants in use: display_name, contact_id, and data1 for Phone.NUMBER.
         */
        private val db by lazy {
            SQLiteDatabase.create(null).apply {
                execSQL("create table contacts (_id integer primary key, display_name text)")
                for (table in listOf("phones", "emails")) execSQL("create table $table (contact_id integer, data1 text)")
            }
        }

        override fun onCreate() = true
        /**
         * Each Uri is served by the table named by its last segment, such as contacts or phones;
         * no grouping is applied.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
                db.query(uri.lastPathSegment, projection, selection, args, null, null, order)
        override fun insert(uri: Uri, values: ContentValues?) = ContentUris.withAppendedId(uri, db.insert(uri.lastPathSegment, null, values))
        override fun getType(uri: Uri): String? = null
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    }
}
