// Stand-in for the photo capture library (not served here): takes a photo with the camera app
// (ACTION_IMAGE_CAPTURE) or picks one (ACTION_GET_CONTENT) and, from the activity result, hands
// back the photo saved as a file in the app's external Pictures folder.
package core.media.photo.capture

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import core.media.photo.result.PhotoResult
import java.io.File
import java.io.IOException

interface PhotoPickerListener {
    fun onPhotoSelected(result: PhotoResult)
    fun onPhotoError(humanReadableErrorMessage: String, error: Throwable)
}

class PhotoShutter internal constructor(private val activity: Activity, private val fromCamera: Boolean) {
    private val requestCode = if (fromCamera) 0x5A01 else 0x5A02
    private var listener: PhotoPickerListener? = null
    private var file: File? = null

    fun setListener(listener: PhotoPickerListener) { this.listener = listener }

    fun start() {
        val target = newFile().also { file = it }
        val intent = if (fromCamera) Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", target))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        else Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        activity.startActivityForResult(intent, requestCode)
    }

    /** Returns whether the result was this shutter's; a cancelled one hands back nothing. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != this.requestCode) return false
        if (resultCode != Activity.RESULT_OK) return true
        val target = file ?: newFile()
        try {
            // The gallery (or a camera app that did not write to EXTRA_OUTPUT) hands the photo back as data.
            data?.data?.let { uri ->
                activity.contentResolver.openInputStream(uri)!!.use { input -> target.outputStream().use { input.copyTo(it) } }
            }
            if (target.length() == 0L) throw IOException("No photo was written to $target")
            listener?.onPhotoSelected(PhotoResult(target.absolutePath))
        } catch (e: Exception) {
            listener?.onPhotoError("The photo could not be saved.", e)
        }
        return true
    }

    private fun newFile(): File {
        val folder = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.apply { mkdirs() }
        return File(folder, "IMG_${System.currentTimeMillis()}.jpg")
    }
}
