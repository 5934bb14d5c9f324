/*
 * Chooses the first screen when the app starts. onCreate injects the lateinit fields, creates
 * notification channels and starts a remote config fetch. It then routes in one of two ways: a
 * notification intent with action "pick_game" opens MainActivity for a sport, or a Firebase
 * dynamic link is resolved. The link may store a pending friend invite or an access token, and a
 * token starts a profile download. Request codes 0 (download) and 1 (profile edit) link each
 * startActivityForResult call to its branch in onActivityResult, which usually finishes through
 * routeToStartScreen.
 */
package com.obrivio.fanblitz.view.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.remoteconfig.RemoteConfig
import app.notifications.NotificationChannels
import app.share.queryParameterNamesContains
import app.task.ActionDispatcher
import app.userdata.AccessTokenStore
import app.userdata.UserPreferences
import com.obrivio.fanblitz.service.model.SharedPrefersKeys
import com.obrivio.fanblitz.view.ui.MainApplication
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks

class LaunchActivity : AppCompatActivity() {
    /**
     * These fields are set by component.inject in onCreate, so reading any of them before that
     * throws UninitializedPropertyAccessException.
     */
    lateinit var notificationChannelsManager: NotificationChannels
    lateinit var sharedPrefs: SharedPreferences
    lateinit var userCredsManager: AccessTokenStore
    lateinit var userManager: UserPreferences
    lateinit var remoteConfig: RemoteConfig

    companion object {
    }

    private fun handleIntent(intent: Intent) {
        // With no extras or no "action" string, this returns without routing and onCreate goes on
        // to the dynamic link lookup.
        val action = intent.extras?.getString("action") ?: return
        when (action) {
            "pick_game" -> {
                // The "pick_game" action requires a "sport" extra, and if it is missing the !!
                // throws a NullPointerException.
                val sport = intent.extras!!.getString("sport")!!
                startActivity(MainActivity.createIntentForSport(this, sport))
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (application as MainApplication).component.inject(this)

        // This call must stay after inject, because the channel manager and remote config are
        // lateinit.
        notificationChannelsManager.createChannels()
        remoteConfig.fetchConfig()
        handleIntent(intent)
        // A handled notification intent has already started MainActivity and finished this one.
        if (isFinishing) return

        // The lookup is asynchronous. A false result means nothing else took over navigation, so
        // the normal start-screen routing runs. The dispatcher token is cleared after either
        // outcome.
        handleDynamicLink {
            if(!it) {
                routeToStartScreen()
            }
            ActionDispatcher.getInstance().setToken(null)
        }
    }

    // The callback gets true when the link started a profile download.
    @SuppressLint("ApplySharedPref")
    private fun handleDynamicLink(callback: (Boolean) -> Unit) {
        // The listeners are registered with this activity, so Play services removes them when the
        // activity stops.
        FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
            .addOnSuccessListener(this, { dynamicLink ->
                    var success = false

                    // If the intent holds no dynamic link or the link has no Uri, success stays
                    // false and the activity routes normally.
                    if (dynamicLink != null && dynamicLink.link != null) {
                        val link: Uri = dynamicLink.link!!

                        // This is the friend-invite branch, taken when queryParameterNamesContains
                        // accepts all four names. success stays false, so after the invite is
                        // saved the usual routing still runs.
                        if (link.queryParameterNamesContains(
                                "friend_code",
                                "first_name",
                                "last_name",
                                "pic")) {
                            val friendCode = link.getQueryParameter("friend_code")

                            // The user's own friend code is not stored as a pending friend
                            if (userManager.friendCode == friendCode) {
                                callback(success)
                                return@addOnSuccessListener
                            }

                            // Each value is written with a synchronous commit, so all four
                            // pendingAddFriend keys are on disk before callback(false) starts the
                            // next screen.
                            sharedPrefs.edit()
                                .putString(SharedPrefersKeys.pendingAddFriendFriendCodeKey, friendCode)
                                .commit()

                            sharedPrefs.edit()
                                .putString(SharedPrefersKeys.pendingAddFriendFriendFirstNameKey,
                                    link.getQueryParameter("first_name"))
                                .commit()

                            sharedPrefs.edit()
                                .putString(SharedPrefersKeys.pendingAddFriendFriendLastNameKey,
                                    link.getQueryParameter("last_name"))
                                .commit()

                            sharedPrefs.edit()
                                .putString(SharedPrefersKeys.pendingAddFriendFriendPicKey,
                                    link.getQueryParameter("pic"))
                                .commit()
                        } else if (link.queryParameterNamesContains("access_token")) {
                            // The token is saved before the download starts. success = true keeps
                            // onCreate from also routing, because onActivityResult with request
                            // code 0 does that when the download returns.
                            userCredsManager.accessToken = link.getQueryParameter("access_token")

                            startActivityForResult(DownloadProfileActivity.createIntent(this), 0)
                            success = true
                        }
                    }

                // This is reached after an invite is saved, after a token download starts, or when
                // the link has neither parameter set.
                callback(success)
            })
            // A failed lookup (e.g. offline) is taken as no link.
            .addOnFailureListener(this) { callback(false) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Both request codes work the same way. RESULT_OK goes through routeToStartScreen again,
        // and any other result closes the launcher. For example, if an edit returns OK but the
        // profile is still incomplete, EditProfileActivity opens again.
        when (requestCode) {
            0 -> { // download
                if (resultCode == Activity.RESULT_OK) {
                    routeToStartScreen()
                } else {
                    finish()
                }
            }
            1 -> { // edit
                if (resultCode == Activity.RESULT_OK) {
                    routeToStartScreen()
                } else {
                    finish()
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The checks run in order: no token leads to login, and a token with a complete profile leads
     * to main. Otherwise the profile editor starts without finish(), so this activity stays alive
     * to receive request code 1.
     */
    private fun routeToStartScreen() {
        if (!userCredsManager.hasAccessToken()) {
            startActivity(LoginActivity.createIntent(this))
            finish()
        } else if (userManager.isProfileComplete()) {
            startActivity(MainActivity.createIntent(this))
            finish()
        } else {
            startActivityForResult(EditProfileActivity.createIntent(this), 1)
        }
    }
}
