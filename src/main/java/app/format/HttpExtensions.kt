/*
 * Extensions that turn OkHttp bodies and headers into log-friendly strings and wrap a string as a
 * plain-text request body.
 */
package app.format

import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

// Reads a copy of the body so the response body itself stays unconsumed
fun Response.readBodyString(): String? {
    return if (body() != null) peekBody(Long.MAX_VALUE).string() else null
}

fun Response.getHeadersString(): String? {
    return headers().headersToString()
}

fun Request.getHeadersString(): String? {
    return headers().headersToString()
}

fun Headers.headersToString(): String? {
    var to = mutableListOf<String>()
    for (i in 0 until size()) {
        to.add("${name(i)}: ${value(i)}")
    }
    // For headers Accept: x and Host: y this gives "Accept: x, Host: y"; with no headers it gives
    // null, not an empty string.
    return if (to.isEmpty()) null else to.joinToString(separator = ", ")
}

fun String.toFormDataRequestBody(): RequestBody {
    return RequestBody.create(MediaType.parse("text/plain"), this)
}
