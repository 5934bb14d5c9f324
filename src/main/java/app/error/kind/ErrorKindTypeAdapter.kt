/*
 * Lets Gson convert ErrorKind to and from JSON: write emits an object with the single "error_id"
 * field, and read accepts that object or a bare string, passing the text to ErrorKind.fromValue.
 */
package app.error.kind

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class ErrorKindTypeAdapter : TypeAdapter<ErrorKind>() {

    private val key: String = "error_id"

    override fun write(out: JsonWriter, value: ErrorKind?) {

        if (value == null) throw RuntimeException("Cannot be null")

        out.let { writer ->
            writer.beginObject()
            writer.name(key)
            writer.value(value.getValue())
            writer.endObject()
        }
    }

    override fun read(reader: JsonReader): ErrorKind? {

        var errorKind: ErrorKind? = null

        // Reads this one value: an object holding "error_id", or a bare string.
        if (reader.peek() == JsonToken.BEGIN_OBJECT) {
            reader.beginObject()
            while (reader.hasNext()) {
                // Other fields are skipped, and if error_id appears twice the last one wins.
                if (key == reader.nextName()) {
                    errorKind = ErrorKind.fromValue(reader.nextString())
                } else {
                    reader.skipValue()
                }
            }
            reader.endObject()
        } else {
            errorKind = ErrorKind.fromValue(reader.nextString())
        }

        // An object lacking error_id leaves errorKind null, and the !! then throws instead of
        // returning null.
        return errorKind!!
    }
}
