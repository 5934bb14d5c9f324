/*
 * Shows a login screen that offers Facebook login and a passwordless login request for a typed
 * email, and reports success to a host Callback. Dependencies are injected and the view model is
 * fetched in onCreate, while every view listener is wired in initViews from onResume. Facebook
 * results arrive in onActivityResult, pass to the shared callbackManager, and reach the
 * FacebookCallback registered on the login button. Both login paths call the view model, observe
 * its Result on the main thread, add the subscription to disposables, and show failures in an
 * AlertDialog only while an activity is attached.
 */
package com.obrivio.fanblitz.view.ui.friends

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import app.config.AppConfig
import app.core.support.AnalyticsEvent
import app.analytics.logging.Logger
import app.userdata.UserPreferences
import app.friends.viewmodel.AppViewModelFactory
import app.friends.viewmodel.LoginViewModel
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.obrivio.fanblitz.R
import com.obrivio.fanblitz.view.ui.LifecycleCompositeDisposable
import com.obrivio.fanblitz.view.ui.MainApplication
import com.obrivio.fanblitz.view.ui.plusAssign
import com.obrivio.fanblitz.view.ui.util.isValidEmail
import com.obrivio.fanblitz.view.ui.widget.LoadingEmptyLayout
import com.google.android.material.snackbar.Snackbar
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject

/**
 * Hosted by a parent fragment or activity that may implement Callback to learn when a Facebook
 * login succeeds.
 */
class LoginFragment : Fragment() {

    // Dependencies

    @Inject lateinit var viewModelFactory: AppViewModelFactory
    @Inject lateinit var userManager: UserPreferences

    /**
     * Records analytics events for the Facebook login outcome.
     */
    @Inject lateinit var logger: Logger

    private lateinit var loginViewModel: LoginViewModel

    /**
     * Set in onAttach; stays null when neither host implements Callback, and then a successful
     * login notifies nobody.
     */
    private var listener: Callback? = null

    /**
     * Must be the same instance given to registerCallback and used in onActivityResult, or
     * Facebook results never reach the registered callback.
     */
    private val callbackManager: CallbackManager = CallbackManager.Factory.create()

    /**
     * Collects the view-model subscriptions made in initViews.
     */
    private val disposables = LifecycleCompositeDisposable.from(this)

    /**
     * Implemented by the host so it can react once the backend accepts the Facebook login.
     */
    interface Callback {
        fun onLoginSuccess()
    }

    companion object {
        fun newInstance() = LoginFragment()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A fragment hosted directly by an activity gets null here.
        listener = parentFragment as? Callback

        // The activity decides the listener when it is a Callback; otherwise the parent fragment
        // found above stays.
        listener = activity as? Callback ?: listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        (activity!!.application as MainApplication).component.inject(this)

        // Scoped to this fragment, so the same LoginViewModel is returned across configuration
        // changes.
        loginViewModel = ViewModelProviders.of(this, viewModelFactory)[LoginViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_login, container, false)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Returns true when the Facebook SDK consumed the result; only other results go on to the
        // default handling.
        if (!callbackManager.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onResume() {
        super.onResume()

        // Because this runs on every resume, listeners and the Facebook callback are set again
        // each time the fragment comes back to the foreground.
        initViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun initViews() {
        // Styles the loading overlay dark and gives it the Facebook loading message used while a
        // login is in progress.
        requireView().findViewById<LoadingEmptyLayout>(R.id.login_frag_loading_empty_layout)!!.setLightDarkMode(LoadingEmptyLayout.LightDarkMode.DARK)
        requireView().findViewById<LoadingEmptyLayout>(R.id.login_frag_loading_empty_layout)!!.setLoadingViewText(getString(R.string.facebook_login_loading_message))


        // Set up privacy policy button
        requireView().findViewById<Button>(R.id.login_frag_privacy_policy_button)!!.setOnClickListener {
            // Opens the policy address in whatever app handles ACTION_VIEW for it.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.privacyPolicyUrl)))
        }

        // Set up Facebook Login
        requireView().findViewById<LoginButton>(R.id.login_frag_facebook_login)!!.setPermissions("email", "public_profile")
        // Routes the login activity's result to this fragment's onActivityResult rather than the
        // activity's.
        requireView().findViewById<LoginButton>(R.id.login_frag_facebook_login)!!.setFragment(this)
        requireView().findViewById<LoginButton>(R.id.login_frag_facebook_login)!!.registerCallback(
            callbackManager,
            object : FacebookCallback<LoginResult> {
                // Reached when the SDK grants a token, even if the user declined some permissions.
                override fun onSuccess(loginResult: LoginResult) {

                    // A declined email permission is only logged; the login still continues with
                    // the token.
                    if (!loginResult.recentlyGrantedPermissions.contains("email")) {
                        logger.onEvent(AnalyticsEvent.FACEBOOK_LOGIN_DENIED_EMAIL, null)
                    }

                    logger.onEvent(AnalyticsEvent.SIGNUP_LOGIN_FLOW_COMPLETE, Bundle().apply { putString("method", "facebook") })

                    requireView().findViewById<LoadingEmptyLayout>(R.id.login_frag_loading_empty_layout)!!.setLoading(false)

                    // The raw access token string is what the view model exchanges for an app
                    // login.
                    val token = loginResult.accessToken.token

                    disposables += loginViewModel.loginWithFacebook(token)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { result ->
                            requireView().findViewById<LoadingEmptyLayout>(R.id.login_frag_loading_empty_layout)!!.setLoaded(false)

                            // result is a Kotlin Result: success notifies the listener, failure
                            // shows the exception's message in a dialog.
                            if (result.isSuccess) {
                                listener?.onLoginSuccess()
                            } else {
                                // The reply can arrive after the fragment is detached; then no
                                // dialog is shown.
                                val hostActivity = activity
                                if (hostActivity != null) {
                                    val alert = AlertDialog.Builder(hostActivity)
                                    alert.setTitle(R.string.error)
                                    alert.setMessage(result.exceptionOrNull()!!.message!!)
                                    alert.setPositiveButton(R.string.ok) { dialog, _ ->
                                        dialog.dismiss()
                                    }
                                    alert.show()
                                }
                            }
                        }
                }

                override fun onCancel() {
                    // The Snackbar is shown only while the fragment still has a view.
                    view?.run {
                        Snackbar.make(this, R.string.cancelled_facebook_login, Snackbar.LENGTH_LONG).show()
                    }

                }

                override fun onError(exception: FacebookException) {
                    // Posts the overlay update to the current thread's message queue, so it runs
                    // after this callback returns.
                    Handler().post {
                        requireView().findViewById<LoadingEmptyLayout>(R.id.login_frag_loading_empty_layout)!!.setLoaded(false)
                    }

                    val hostActivity = activity
                    if (hostActivity != null) {
                        val alert = AlertDialog.Builder(hostActivity)
                        alert.setTitle(R.string.error)
                        alert.setMessage(exception.message)
                        alert.setPositiveButton(R.string.ok) { dialog, _ ->
                            dialog.dismiss()
                        }
                        alert.show()
                    }


                }
            })

        // Set up forgotten password
        requireView().findViewById<Button>(R.id.login_frag_done_button)!!.setOnClickListener {
            // The typed text is validated as is before any request is made.
            val email = requireView().findViewById<EditText>(R.id.login_frag_email_edittext)!!.text.toString()

            // An invalid address gets an inline error on the field and the click ends without
            // showing the loading overlay.
            if (!email.isValidEmail()) {
                requireView().findViewById<EditText>(R.id.login_frag_email_edittext)!!.error = getString(R.string.enter_valid_email_address)
                return@setOnClickListener
            }

            // The overlay stays in its loading state until the request's result arrives below.
            requireView().findViewById<LoadingEmptyLayout>(R.id.login_frag_loading_empty_layout)!!.setLoading(true)

            disposables += loginViewModel.requestPasswordlessLogin(email)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { result ->
                    requireView().findViewById<LoadingEmptyLayout>(R.id.login_frag_loading_empty_layout)!!.setLoaded(true)

                    // Title and message follow the same Result: on success the message is the
                    // string the view model returned, on failure the exception's message.
                    val title = if (result.isSuccess) getString(R.string.success) else getString(R.string.error)
                    val message = if (result.isSuccess) {
                        result.getOrNull()!!
                    } else {
                        result.exceptionOrNull()!!.message!!
                    }

                    // Skips the dialog when the fragment is no longer attached to an activity.
                    val hostActivity = activity
                    if (hostActivity != null) {
                        val alert = AlertDialog.Builder(hostActivity)
                        alert.setTitle(title)
                        alert.setMessage(message)
                        alert.setPositiveButton(R.string.ok) { dialog, _ ->
                            dialog.dismiss()
                        }
                        alert.show()
                    }
                }
        }
    }
}
