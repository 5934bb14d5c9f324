/*
 * Walks the user through granting contacts access and adding a phone number verified by an SMS
 * code, and finishes with RESULT_OK once both are done. onCreate injects dependencies, gets the
 * view model, sets the layout and builds three sections: permission, add-number and confirm-code.
 * A valid number goes to requestSmsCode, and success cross-fades to the confirm section. A valid
 * code goes to submitConfirmCode, and success rebuilds the add-number section and calls
 * checkAndFinish. The permission button keeps its PermissionUtil request in permissionRequest so
 * that onRequestPermissionsResult can pass the system's answer back to it.
 */
package com.obrivio.fanblitz.view.ui.activity

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import app.analytics.logging.Logger
import app.error.ServerException
import app.error.kind.ErrorKind
import app.core.support.AnalyticsEvent
import app.userdata.ContactSource
import app.userdata.UserPreferences
import app.friends.viewmodel.AppViewModelFactory
import app.friends.viewmodel.SuggestedFriendsViewModel
import com.github.kayvannj.permission_utils.Func
import com.github.kayvannj.permission_utils.PermissionUtil
import com.obrivio.fanblitz.R
import com.obrivio.fanblitz.view.ui.LifecycleCompositeDisposable
import com.obrivio.fanblitz.view.ui.MainApplication
import com.obrivio.fanblitz.view.ui.plusAssign
import com.obrivio.fanblitz.view.ui.util.isValidConfirmCode
import com.obrivio.fanblitz.view.ui.util.isValidPhoneNumber
import com.obrivio.fanblitz.view.ui.widget.LoadingEmptyLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject

class AddPhoneNumberToAccountActivity : AppCompatActivity() {
    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, AddPhoneNumberToAccountActivity::class.java)
        }
    }

    @Inject
    lateinit var contactsManager: ContactSource
    @Inject
    lateinit var viewModelFactory: AppViewModelFactory
    @Inject
    lateinit var userManager: UserPreferences
    @Inject
    lateinit var appActivityLogger: Logger

    /**
     * Null until the grant button is first tapped, and replaced on each tap, so only the latest
     * request receives forwarded results.
     */
    private var permissionRequest: PermissionUtil.PermissionRequestObject? = null
    private lateinit var suggestedFriendsViewModel: SuggestedFriendsViewModel

    /**
     * The requests' subscriptions, disposed when the activity is destroyed so no answer reaches a
     * destroyed screen.
     */
    private val disposables = LifecycleCompositeDisposable.from(this)

    /**
     * Finishes only when both the phone number and the contacts permission are present. It is
     * called after a permission grant and after a confirmed code, so whichever step completes last
     * closes the screen. The event is logged before the result is set.
     */
    private fun checkAndFinish() {
        if (userManager.isPhoneNumberAdded && contactsManager.hasContactsPermission()) {
            appActivityLogger.onEvent(AnalyticsEvent.ADD_PHONE_NUMBER_TO_ACCOUNT, null)
            setResult(RESULT_OK)
            finish()
        }
    }

    /**
     * The confirm section is always hidden here, and the add-number section shows only while no
     * phone number is recorded. Each call attaches a new click listener, replacing the earlier
     * one.
     */
    private fun setupAddNumberView() {
        val confirmContainer = findViewById<LinearLayout>(R.id.confirm_phone_number_container)!!
        confirmContainer.visibility = View.GONE

        val addNumberContainer = findViewById<LinearLayout>(R.id.add_phone_number_container)!!
        addNumberContainer.visibility = if (userManager.isPhoneNumberAdded) View.GONE else View.VISIBLE

        findViewById<Button>(R.id.add_phone_number_phone_number_entered_button)!!.setOnClickListener {
            val phoneNumberEditText = findViewById<EditText>(R.id.add_phone_number_add_number_edittext)!!
            val phoneNumber = phoneNumberEditText.text.toString()
            // An invalid number only shows a dialog, and no request is sent.
            if (!phoneNumber.isValidPhoneNumber(this)) {
                val dialog = AlertDialog.Builder(this)
                        .setMessage(R.string.enter_valid_phone_number)
                        .setPositiveButton(R.string.ok) { dialog, _ ->
                            dialog.dismiss()
                        }
                dialog.create().show()
                return@setOnClickListener
            }
            // The spinner starts before the request, and the subscriber clears it whether the
            // result is an error or a success.
            findViewById<LoadingEmptyLayout>(R.id.add_phone_number_loading_empty)!!.setLoading(true)
            // The result is observed on the main thread because the callback changes views and
            // shows dialogs.
            disposables += suggestedFriendsViewModel.requestSmsCode(phoneNumber)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { result ->
                        findViewById<LoadingEmptyLayout>(R.id.add_phone_number_loading_empty)!!.setLoaded(true)
                        if (result.isError()) {
                            val dialog = AlertDialog.Builder(this)
                                    .setTitle(R.string.error)
                                    .setMessage(result.error!!.message)
                                    .setPositiveButton(R.string.ok) { dialog, _ ->
                                        dialog.dismiss()
                                    }
                            dialog.create().show()
                        } else {
                            // A successful result is expected to carry a value, and its message
                            // becomes the confirm section's title.
                            showConfirmView(result.value!!.message)
                        }
                    }
        }
    }

    /**
     * Calls itself again from both permission callbacks, so the section hides after a grant and
     * stays visible after a denial.
     */
    private fun setupPermissionView() {
        if (contactsManager.hasContactsPermission()) {
            findViewById<LinearLayout>(R.id.grant_permission_container)!!.visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.grant_permission_container)!!.visibility = View.VISIBLE
            // Logs a Bundle whose "granted_permission" flag records the user's choice.
            val logPermissionDecision = { granted: Boolean ->
                val params = Bundle().apply {
                    putBoolean("granted_permission", granted)
                }
                appActivityLogger.onEvent(AnalyticsEvent.CONTACT_PERMISSION_DECISION, params)
            }
            findViewById<Button>(R.id.add_phone_to_account_grant_permission_button)!!.setOnClickListener {
                val request = PermissionUtil.with(this)
                        .request(Manifest.permission.READ_CONTACTS)
                request.onAllGranted(object : Func() {
                    override fun call() {
                        logPermissionDecision(true)
                        setupPermissionView()
                        checkAndFinish()
                    }
                })
                request.onAnyDenied(object : Func() {
                    override fun call() {
                        logPermissionDecision(false)
                        setupPermissionView()
                    }
                })
                // Request code 0 is passed here. The system's answer arrives later through
                // onRequestPermissionsResult, which forwards it to the request saved on the next
                // line.
                request.ask(0)
                permissionRequest = request
            }
        }
    }

    /**
     * The up button shows a close icon with a blank title, and onOptionsItemSelected handles the
     * tap.
     */
    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.activity_toolbar_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.apply {
            this.setDisplayHomeAsUpEnabled(true)
            this.setHomeAsUpIndicator(R.drawable.ic_close_green_24dp)
            title = getString(R.string.blank)
        }
    }

    /**
     * Order matters only in that the toolbar must be set before the other sections are built.
     */
    private fun setupViews() {
        setupToolbar()
        setupPermissionView()
        setupAddNumberView()
    }

    /**
     * The title is set in onEnd, while the confirm section is still hidden, so the text is already
     * in place when it fades in.
     */
    private fun showConfirmView(message: String?) {
        crossFadeViews(findViewById<View>(R.id.add_phone_number_container)!!,
                findViewById<View>(R.id.confirm_phone_number_container)!!) {
            val confirmCodeTitle = findViewById<TextView>(R.id.confirm_code_title_textview)!!
            confirmCodeTitle.text = message
        }

        // A fresh listener is attached each time the confirm section is shown.
        findViewById<Button>(R.id.confirm_phone_number_button)!!.setOnClickListener {
            val editText = findViewById<EditText>(R.id.confirm_phone_number_edittext)!!
            val code = editText.text.toString()
            if (!code.isValidConfirmCode()) {
                val dialog = AlertDialog.Builder(this)
                dialog.setMessage(R.string.enter_valid_confirm_code)
                dialog.setPositiveButton(R.string.ok) { dialog, _ ->
                    dialog.dismiss()
                }
                dialog.create().show()
                return@setOnClickListener
            }
            findViewById<LoadingEmptyLayout>(R.id.add_phone_number_loading_empty)!!.setLoading(true)
            disposables += suggestedFriendsViewModel.submitConfirmCode(code)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { result ->
                        findViewById<LoadingEmptyLayout>(R.id.add_phone_number_loading_empty)!!.setLoaded(true)
                        // When the number is already taken, the screen fades back to the
                        // add-number section. Because that result is also an error, the error
                        // dialog below still shows.
                        if ((result.error as? ServerException)?.getKind() is ErrorKind.PhoneNumberTaken) {
                            showAddNumberView()
                        }
                        if (result.isError()) {
                            val dialog = AlertDialog.Builder(this)
                            dialog.setTitle(R.string.error)
                            dialog.setMessage(result.error!!.message)
                            dialog.setPositiveButton(R.string.ok) { dialog, _ ->
                                dialog.dismiss()
                            }
                            dialog.create().show()
                        } else {
                            // On success, setupAddNumberView now hides the add-number section as
                            // well, because the number is recorded. The permission section stays
                            // visible if access is still missing, and checkAndFinish then does
                            // nothing.
                            setupAddNumberView()
                            checkAndFinish()
                        }
                    }
        }
    }

    // Fades out v1, runs onEnd, then fades in v2.
    private fun crossFadeViews(v1: View, v2: View, onEnd: () -> Unit) {
        // Example: v1 fades to alpha 0 over 300 ms and becomes GONE. onEnd runs, and then v2 goes
        // from alpha 0 to 1 over another 300 ms, so a full switch takes about 600 ms.
        v1.animate()
                .alpha(0f)
                .setDuration(300)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        v1.visibility = View.GONE
                        onEnd()
                        // Alpha is reset before making the view visible so it does not appear at
                        // full opacity, then it fades in over 300 ms.
                        // The listener of an earlier fade-out of v2 is dropped, or its end would start
                        // the cross-fade again (back and forth without end).
                        v2.alpha = 0f
                        v2.visibility = View.VISIBLE
                        v2.animate().alpha(1f).setListener(null).duration = 300
                    }
                })
    }

    /**
     * onEnd rebuilds the add-number section and its listener. crossFadeViews then makes that
     * section visible regardless of the flag setupAddNumberView checked.
     */
    private fun showAddNumberView() {
        crossFadeViews(findViewById<View>(R.id.confirm_phone_number_container)!!,
                findViewById<View>(R.id.add_phone_number_container)!!) {
            setupAddNumberView()
        }
    }

    /**
     * Fragment back-stack entries are popped first, and only with an empty stack does Back close
     * the activity, without setting a result.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as MainApplication).component.inject(this)
        suggestedFriendsViewModel = ViewModelProviders.of(this, viewModelFactory).get(SuggestedFriendsViewModel::class.java)
        setContentView(R.layout.activity_add_phone_number_to_account)
        setupViews()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The close icon finishes without calling setResult, so the caller receives the
            // default canceled result.
            android.R.id.home -> {
                finish()
                true
            }
            else ->
                super.onOptionsItemSelected(item)
        }
    }

    /**
     * Forwards the system's answer to the saved PermissionUtil request so that its onAllGranted or
     * onAnyDenied callback runs. The answer is dropped when no request has been made.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionRequest?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
