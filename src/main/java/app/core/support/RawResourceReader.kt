package app.core.support

import android.content.Context
import java.io.InputStream

object RawResourceReader {
    
    /**
     * Utility method to read a Raw Resource into a String.
     *
     * @param context
     * @param id of Raw Resource
     * @return String of Raw Resource
     */
    fun readRawResource(context: Context, id: Int): String {
        val inputStream: InputStream = context.getResources().openRawResource(id)
        // The buffer is sized from available(), the count the stream reports as readable now.
        val byteArray = ByteArray(inputStream.available())
        inputStream.read(byteArray)
        inputStream.close()
        // Kotlin's String(ByteArray) decodes the bytes as UTF-8.
        return String(byteArray)
    }
}
