/*
 * Collects a first name, last name and profile photo, sends them through
 * LoginViewModel.updateProfile, and returns RESULT_OK on success. Tapping the picture opens
 * TakePhotoSourceFragment, and its camera or gallery callback runs configureShutter. That method
 * builds a PhotoShutter and keeps it in shutterResult so onActivityResult can forward results to
 * it; on a photo it stores a file URI and a FileProvider content URI. The save button checks the
 * fields in order and uploads only once a photo is set. The upload result is handled on the main
 * thread to restore the layout and then show an error dialog or finish.
 */
package com.obrivio.fanblitz.view.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProviders
import com.obrivio.fanblitz.R
import com.obrivio.fanblitz.view.ui.LifecycleCompositeDisposable
import com.obrivio.fanblitz.view.ui.MainApplication
import com.obrivio.fanblitz.view.ui.plusAssign
import com.obrivio.fanblitz.view.ui.addfriend.TakePhotoSourceFragment
import com.obrivio.fanblitz.view.ui.widget.LoadingEmptyLayout
import com.obrivio.fanblitz.view.ui.widget.ProfilePictureImageView
import app.userdata.UserPreferences
import app.friends.viewmodel.AppViewModelFactory
import app.friends.viewmodel.LoginViewModel
import app.ui.wrapper.HostContext
import core.media.photo.capture.PhotoPickerListener
import core.media.photo.capture.PhotoShutter
import core.media.photo.result.PhotoResult
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import javax.inject.Inject

class EditProfileActivity : AppCompatActivity(), TakePhotoSourceFragment.PhotoSourceListener {

    /**
     * Callbacks from the photo source sheet; the flag passed to configureShutter picks the camera
     * (true) or the gallery (false).
     */
    override fun onGalleryClicked() {
        configureShutter(false)
    }

    override fun onCameraClicked() {
        configureShutter(true)
    }

    /**
     * Assigned only in configureShutter, so a recreated activity (the camera or gallery app still
     * open) has none when the result returns, and the result is dropped.
     */
    lateinit private var shutterResult: PhotoShutter

    /**
     * Both are set together in the photo callback, so a non-null photoFileUri means photoMediaUri
     * is set too; the save handler relies on this when it unwraps both.
     */
    private var photoMediaUri: Uri? = null
    private var photoFileUri: Uri? = null

    // The profile update's subscription, disposed when the activity is destroyed.
    private val disposables: LifecycleCompositeDisposable

    init {
        disposables = LifecycleCompositeDisposable.from(this)
    }

    /**
     * Filled by the component's inject call in onCreate; as lateinit fields, reading them before
     * that throws.
     */
    @Inject
    lateinit var userManager: UserPreferences
    @Inject
    lateinit var viewModelFactory: AppViewModelFactory

    private lateinit var loginViewModel: LoginViewModel

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results arriving before any source was chosen in this instance are only passed to the
        // superclass.
        if (::shutterResult.isInitialized) shutterResult.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as MainApplication).component.inject(this)
        loginViewModel = ViewModelProviders.of(this, viewModelFactory).get(LoginViewModel::class.java)

        // The layout must be set before initViews, whose findViewById calls depend on it.
        setContentView(R.layout.activity_edit_profile)

        initViews()
    }

    private fun initViews() {
        val loadingEmptyLayout = findViewById<LoadingEmptyLayout>(R.id.edit_profile_loading_empty_layout)!!
        loadingEmptyLayout.setLoadingViewText(getString(R.string.updating_profile))
        val uploadPhotoImageView = findViewById<ProfilePictureImageView>(R.id.edit_profile_upload_photo_imageview)!!
        uploadPhotoImageView.setOnClickListener {
            // configureShutter's photo callback looks up this same tag to dismiss the sheet, so
            // the two strings must stay equal.
            TakePhotoSourceFragment().show(supportFragmentManager, "EditProfileActivity.PICK_PHOTO_SOURCE_FRAG_TAG")
        }

        val updateButton = findViewById<Button>(R.id.edit_profile_save_button)!!
        updateButton.setOnClickListener {
            val firstName = findViewById<EditText>(R.id.edit_profile_first_name_edittext).text.toString()
            val lastName = findViewById<EditText>(R.id.edit_profile_last_name_edittext).text.toString()

            // The checks run in order and return at the first failure, so with both names blank
            // only the first name field shows an error; whitespace-only text such as "  " counts
            // as blank.
            if (firstName.isBlank()) {
                findViewById<EditText>(R.id.edit_profile_first_name_edittext).error = getString(R.string.enter_first_name)
                return@setOnClickListener
            }

            if (lastName.isBlank()) {
                findViewById<EditText>(R.id.edit_profile_last_name_edittext).error = getString(R.string.enter_last_name)
                return@setOnClickListener
            }

            // With no photo chosen, a dialog asks for one and nothing is sent.
            if (photoFileUri == null) {
                AlertDialog.Builder(this)
                        .setTitle(R.string.error)
                        .setMessage(R.string.take_profile_photo)
                        .setPositiveButton(R.string.ok, DismissClickListener)
                        .show()
                return@setOnClickListener
            }

            // The layout is switched here and switched back by setLoaded in the result handler,
            // whatever the outcome.
            findViewById<LoadingEmptyLayout>(R.id.edit_profile_loading_empty_layout)!!.setLoading(false)
            // Neither URI can be null here: the check above returned when photoFileUri was null,
            // and the photo callback sets both together. Adding the subscription to disposables
            // ends it if the activity is destroyed before a result arrives.
            disposables += loginViewModel.updateProfile(firstName, lastName, photoFileUri!!, photoMediaUri!!)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        findViewById<LoadingEmptyLayout>(R.id.edit_profile_loading_empty_layout)!!.setLoaded(false)

                        // A failed Result shows its exception's message and leaves the screen open
                        // for another try; success reports RESULT_OK to the caller and closes.
                        if (it.isFailure) {
                            val errorMessage = it.exceptionOrNull()!!.message
                            AlertDialog.Builder(this)
                                    .setTitle(R.string.error)
                                    .setMessage(errorMessage)
                                    .setPositiveButton(R.string.ok, DismissErrorClickListener)
                                    .show()
                        } else {
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    }
        }
        // Starting state once the views are wired: the layout is set to loaded.
        findViewById<LoadingEmptyLayout>(R.id.edit_profile_loading_empty_layout)!!.setLoaded(false)
    }

    private fun configureShutter(toCamera: Boolean) {
        val onPhoto = { result: PhotoResult ->
            val sourceFrag: BottomSheetDialogFragment = supportFragmentManager
                    .findFragmentByTag("EditProfileActivity.PICK_PHOTO_SOURCE_FRAG_TAG") as BottomSheetDialogFragment
            sourceFrag.dismiss()

            val mediaUri = Uri.parse("file://${result.path}")


            // Create an uri from file
            val base = getExternalFilesDir(null)
            val file = File(base, "Pictures")

            val fileuri = FileProvider.getUriForFile(
                    this,
                    "com.obrivio.fanblitz.fileprovider",
                    File(
                            file,
                            result.file!!.name
                    )
            )

            findViewById<ProfilePictureImageView>(R.id.edit_profile_upload_photo_imageview).setImage(mediaUri.path)
            photoFileUri = fileuri
            photoMediaUri = mediaUri
        }
        // Shows the shutter's readable message in a dialog; the Throwable that comes with it is
        // not used.
        val onError = { errorMsg: String ->
            AlertDialog.Builder(this)
                    .setTitle(R.string.error)
                    .setMessage(errorMsg)
                    .setPositiveButton(R.string.ok, ErrorDismissListener)
                    .show()
        }

        // Each branch builds a shutter from a HostContext activity delegate, attaches the same
        // photo and error handlers, starts it, and stores it in shutterResult so onActivityResult
        // can hand it the outcome.
        if (toCamera) {
            val cameraShutter = HostContext
                    .Factory
                    .create(this).toActivityDelegate()
                    .takePhoto()
            cameraShutter.start()
            cameraShutter.setListener(object : PhotoPickerListener {
                override fun onPhotoSelected(result: PhotoResult) {
                    onPhoto(result)
                }

                override fun onPhotoError(humanReadableErrorMessage: String, error: Throwable) {
                    onError(humanReadableErrorMessage)
                }
            })
            shutterResult = cameraShutter
        } else {
            val galleryShutter = HostContext
                    .Factory
                    .create(this).toActivityDelegate()
                    .pickFromGallery()
            galleryShutter.setListener(object : PhotoPickerListener {
                override fun onPhotoSelected(result: PhotoResult) {
                    onPhoto(result)
                }

                override fun onPhotoError(humanReadableErrorMessage: String, error: Throwable) {
                    onError(humanReadableErrorMessage)
                }
            })
            galleryShutter.start()
            shutterResult = galleryShutter
        }
    }

    companion object {
        /**
         * On a successful update this screen sets RESULT_OK before finishing.
         */
        fun createIntent(context: Context) = Intent(context, EditProfileActivity::class.java)
    }

}
