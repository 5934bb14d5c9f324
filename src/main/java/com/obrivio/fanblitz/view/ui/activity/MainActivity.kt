/*
 * Hosts the app's main screen: a toolbar layout with a MainFragment that it adds on first
 * creation. The fragment gets a sport key if the launching intent carries one. Injected
 * dependencies are filled in onCreate, where a changed app version forces a logout before anything
 * else is set up. While resumed, the activity is registered on the EventBus, so an
 * UnauthorizedEvent also triggers logout. On each onStart it looks in SharedPreferences for a
 * saved friend code and shows AddFriendDialog for it. Accepting sends the invite through
 * InviteViewModel, and either choice clears the saved code.
 */
package com.obrivio.fanblitz.view.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import app.core.support.AnalyticsEvent
import app.db.realm.AppRealmProvider
import app.event.UnauthorizedEvent
import app.analytics.logging.Logger
import app.common.data.Repositories
import app.userdata.AccessTokenStore
import app.userdata.AppVersionTracker
import app.userdata.UserPreferences
import app.friends.viewmodel.AppViewModelFactory
import app.friends.viewmodel.InviteViewModel
import com.facebook.login.LoginManager
import com.obrivio.fanblitz.R
import com.obrivio.fanblitz.service.model.SharedPrefersKeys
import com.obrivio.fanblitz.view.ui.MainApplication
import com.obrivio.fanblitz.view.ui.friends.MainFragment
import com.obrivio.fanblitz.view.ui.addfriend.AddFriendDialog
import io.reactivex.disposables.Disposable
import io.realm.Realm
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : AppCompatActivity() {

    @Inject
    lateinit var sharedPrefs: SharedPreferences
    @Inject
    lateinit var viewModelFactory: AppViewModelFactory
    @Inject
    lateinit var logger: Logger
    @Inject
    lateinit var realmInstanceManager: AppRealmProvider
    @Inject
    lateinit var appVersionTracker: AppVersionTracker

    @Inject
    lateinit var userManager: UserPreferences

    @Inject
    lateinit var userCredsManager: AccessTokenStore

    @Inject
    lateinit var eventBus: EventBus

    /**
     * The fixed tag lets checkPendingAddFriend find a dialog that the fragment manager kept or
     * restored, instead of creating a second one.
     */
    private val addFriendDialogTag = "addFriendDialogFragmentTag." + MainActivity::class.java.simpleName
    private var subscription: Disposable? = null
    private lateinit var viewModel: InviteViewModel

    companion object {

        /**
         * The extra key must match the string read in getPickGamesSportKey, or the sport is
         * silently dropped and the default fragment is used.
         */
        fun createIntentForSport(context: Context, sport: String): Intent {
            val intent = createIntent(context)

            intent.putExtra("MainActivity.PICK_GAMES_ACTION_SPORT_KEY", sport)

            return intent
        }

        fun createIntent(context: Context): Intent {
            return Intent(context, MainActivity::class.java)

        }
    }

    /**
     * Returns null for intents built by createIntent, because they carry no extras or no sport
     * key.
     */
    private fun getPickGamesSportKey(): String? {
        val extras = intent.extras

        val sportKey = extras?.getString("MainActivity.PICK_GAMES_ACTION_SPORT_KEY")

        return sportKey
    }

    /**
     * Wipes local state, then the session: every Realm object is deleted in one transaction, and
     * that Realm instance is closed. Then the profile, access token, in-memory repositories and
     * Facebook login are cleared. Finishing after starting LoginActivity removes this screen, so
     * Back cannot return to it.
     */
    private fun logout() {
        with (realmInstanceManager.openRealm()) {
            executeTransaction(RealmClearTransaction)
            close()
        }

        userManager.clearProfile()
        userCredsManager.clearAccessToken()

        Repositories.clear()

        LoginManager.getInstance().logOut()
        logger.onUserLoggedOut()

        startActivity(LoginActivity.createIntent(this@MainActivity))
        finish()
    }

    // Shows the add-friend dialog for a friend code saved in the preferences.
    private fun checkPendingAddFriend() {
        // Each read yields null when the key is absent, and only friendCode decides whether the
        // dialog is shown.
        val friendCode = sharedPrefs.getString(SharedPrefersKeys.pendingAddFriendFriendCodeKey, null)
        val firstName = sharedPrefs.getString(SharedPrefersKeys.pendingAddFriendFriendFirstNameKey, null)
        val lastName = sharedPrefs.getString(SharedPrefersKeys.pendingAddFriendFriendLastNameKey, null)
        val profilePic = sharedPrefs.getString(SharedPrefersKeys.pendingAddFriendFriendPicKey, null)

        if (friendCode != null) {
            subscription?.dispose()
            // A dialog still shown (this activity restarted) or restored (recreated) is reused, so
            // only one shows; a restored one gets its listener and details again below.
            val dialog = supportFragmentManager.findFragmentByTag(addFriendDialogTag) as? AddFriendDialog ?: AddFriendDialog()
            // The listener is set again on every call, so a restored dialog reports to this
            // activity's viewModel and prefs rather than to an earlier instance's.
            dialog.listener = object : AddFriendDialog.Listener {

                @SuppressLint("ApplySharedPref")
                override fun onIgnore() {
                    // commit() writes synchronously, which is why ApplySharedPref is suppressed.
                    // The code is removed before the next onStart reads it, so the dialog does not
                    // come back. Only the code key is cleared, and the leftover name and picture
                    // entries are ignored without it.
                    sharedPrefs.edit()
                        .putString(SharedPrefersKeys.pendingAddFriendFriendCodeKey, null)
                        .commit()

                    val args = Bundle()
                    args.putBoolean("accept", false)
                    logger.onEvent(AnalyticsEvent.RESPONSE_FRIEND_REQUEST_FROM_FRIEND_CODE, args)
                }

                @SuppressLint("ApplySharedPref")
                override fun onAccept() {
                    val args = Bundle()
                    args.putBoolean("accept", true)
                    logger.onEvent(AnalyticsEvent.RESPONSE_FRIEND_REQUEST_FROM_FRIEND_CODE, args)

                    viewModel.sendFriendInvite(friendCode)

                    sharedPrefs.edit()
                        .putString(SharedPrefersKeys.pendingAddFriendFriendCodeKey, null)
                        .commit()

                    Toast.makeText(this@MainActivity, R.string.friend_accepted, Toast.LENGTH_LONG).show()
                    subscription?.dispose()
                }
            }
            // Requires that first name, last name and picture were saved together with the code; a
            // missing one throws here.
            dialog.setUserDetails(firstName!!, lastName!!, profilePic!!)
            // An already-added dialog is only updated, never shown twice.
            if (!dialog.isAdded) dialog.show(supportFragmentManager, addFriendDialogTag)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (application as MainApplication).component.inject(this)

        // logout starts LoginActivity and finishes this activity, yet the rest of onCreate still
        // runs.
        if (appVersionTracker.hasVersionChanged()) {
            logout()
        }

        // ViewModelProviders returns the same InviteViewModel across configuration changes of this
        // activity.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(InviteViewModel::class.java)

        setContentView(R.layout.activity_toolbar_fragment_container)

        setSupportActionBar(findViewById<Toolbar>(R.id.activity_toolbar_toolbar))

        // After recreation the fragment manager restores the existing MainFragment, so adding
        // another here would stack a duplicate.
        if (savedInstanceState == null) {
            val sportKey = getPickGamesSportKey()

            val fragment = if (sportKey != null) {
                MainFragment.newInstance(sportKey)

            } else {
                MainFragment.newInstance()
            }

            supportFragmentManager
                .beginTransaction().
                apply {
                    add(R.id.activity_toolbar_fragment_container, fragment)
                    commit()
                }
        }
    }

    /**
     * Delivered on the main thread, because logout starts an activity and calls finish.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UnauthorizedEvent) {
        logout()
    }

    /**
     * Paired with register in onResume, so events reach this activity only while it is resumed.
     */
    override fun onPause() {
        eventBus.unregister(this)

        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        eventBus.register(this)
    }

    override fun onStart() {
        super.onStart()

        // Runs every time the activity becomes visible, so a code saved while it was in the
        // background is picked up on return.
        checkPendingAddFriend()
    }

    // Deletes everything stored in the local database.
    private object RealmClearTransaction : Realm.Transaction {
        override fun execute(realm: Realm) {
            realm.deleteAll()
        }
    }
}
