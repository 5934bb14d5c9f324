package app.error.kind

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class ErrorKindTypeAdapter : TypeAdapter<ErrorKind>() {

    private val key: String = "error_id"

    /**
     * Writes {"error_id": "<value>"}; a null kind throws instead of writing JSON null.
     */
    override fun write(out: JsonWriter, value: ErrorKind?) {

        if (value == null) throw RuntimeException("Cannot be null")

        out.let { writer ->
            writer.beginObject()
            writer.name(key)
            writer.value(value.getValue())
            writer.endObject()
        }
    }

    /**
     * Takes either a name/value pair keyed by "error_id" or a bare string token.
     */
    override fun read(reader: JsonReader): ErrorKind? {

        var errorKind: ErrorKind? = null

        reader.let {
            // While reader has more tokens
            while (reader.hasNext()) {
                val token = reader.peek()

                if (token == JsonToken.NAME) {
                    val name = reader.nextName()

                    if (key == name) {
                        reader.peek()
                        val value = reader.nextString()
                        // If several matches occur, the last one wins.
                        errorKind = ErrorKind.fromValue(value)
                    }
                }

                if (token == JsonToken.STRING) {
                    val value = reader.nextString()
                    errorKind = ErrorKind.fromValue(value)
                }
            }

        }

        // Throws if no error_id or string was found.
        return errorKind!!
    }
}
