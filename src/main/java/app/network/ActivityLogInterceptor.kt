/*
 * Logs each request's method and URL before passing the request on. Afterwards it logs success for
 * 2xx codes; otherwise it logs the code, both header sets and the body. If proceed throws, only
 * the request is logged.
 */
package app.network

import app.analytics.logging.Logger
import app.format.getHeadersString
import app.format.headersToString
import app.format.readBodyString
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * [Interceptor] that logs an activity for every http request and response.
 */
class ActivityLogInterceptor(private val activityLogger: Logger) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        val request = chain.request()
        val url = request.url().toString()
        val method = request.method()

        activityLogger.onHttpRequest(method, url)
        val response = chain.proceed(request)

        if (response.isSuccessful) {
            activityLogger.onHttpResponseSuccess(method, url)
        } else {
            activityLogger.onHttpResponseFailure(
                method,
                url,
                response.code(),
                request.getLoggableHeadersString(),
                response.getHeadersString(),
                response.readBodyString()
            )
        }

        return response
    }

    private fun Request.getLoggableHeadersString(): String? {
        val headers = headers()
        if (headers.get("Authorization") == null) return headers.headersToString()
        // Only this copy has Authorization set to <redacted>; the request sent down the chain
        // keeps the real header.
        return headers.newBuilder().set("Authorization", "<redacted>").build().headersToString()
    }

}
