/*
 * Downloads the user's profile through LoginViewModel each time the screen starts, finishing with
 * RESULT_OK on success or offering a retry-or-cancel dialog on failure. onCreate injects
 * dependencies, gets the view model and sets the layout, and onStart starts the download. Each
 * subscription is added to a lifecycle-bound container that disposes it when the activity is
 * destroyed.
 */
package com.obrivio.fanblitz.view.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import app.userdata.UserPreferences
import app.friends.viewmodel.AppViewModelFactory
import app.friends.viewmodel.LoginViewModel
import com.obrivio.fanblitz.R
import com.obrivio.fanblitz.view.ui.LifecycleCompositeDisposable
import com.obrivio.fanblitz.view.ui.MainApplication
import com.obrivio.fanblitz.view.ui.plusAssign
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject

class DownloadProfileActivity : AppCompatActivity() {
    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, DownloadProfileActivity::class.java)
        }
    }

    @Inject lateinit var userManager: UserPreferences
    @Inject lateinit var viewModelFactory: AppViewModelFactory
    private lateinit var loginViewModel: LoginViewModel

    private val disposables = LifecycleCompositeDisposable.from(this)

    /**
     * The result is a Kotlin Result: a failure carries its exception, whose message the dialog
     * shows. Retry calls this method again and adds a new subscription, while Cancel finishes
     * without setting a result.
     */
    private fun subscribeLoginState() {
        // The callback shows a dialog, so it runs on the main thread.
        disposables += loginViewModel.downloadUserProfile()
                .observeOn(AndroidSchedulers.mainThread()).subscribe { result ->
            if (result.isFailure) {
                val dialog = AlertDialog.Builder(this)
                        .setTitle(R.string.error)
                        .setMessage(result.exceptionOrNull()!!.message)
                        .setPositiveButton(R.string.retry) { dialog, _ ->
                            dialog.dismiss()
                            subscribeLoginState()
                        }
                        .setNegativeButton(R.string.cancel) { dialog, which ->
                            dialog.dismiss()
                            finish()
                        }
                dialog.show()
            } else {
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as MainApplication).component.inject(this)
        loginViewModel = ViewModelProviders.of(this, viewModelFactory).get(LoginViewModel::class.java)
        setContentView(R.layout.activity_download_profile)
    }

    /**
     * Running the download in onStart repeats it whenever the activity comes back from being
     * stopped, not only on first creation.
     */
    override fun onStart() {
        super.onStart()
        subscribeLoginState()
    }
}
