// Stand-in for the photo capture library's result (not served here): the picked photo's file.
package core.media.photo.result

import java.io.File

class PhotoResult(val path: String?) {
    val file: File? get() = path?.let(::File)
}
