// Stand-in for the photo capture library's host delegates (not served here): an activity host
// takes or picks a photo through a PhotoShutter.
package app.ui.wrapper.delegate

import app.ui.wrapper.HostContext
import core.media.photo.capture.PhotoShutter

class ActivityDelegate(private val target: HostContext.ContextTarget) {
    fun takePhoto() = PhotoShutter(target.resolvedActivity, true)
    fun pickFromGallery() = PhotoShutter(target.resolvedActivity, false)
}

class FragmentDelegate(val target: HostContext.ContextTarget)
