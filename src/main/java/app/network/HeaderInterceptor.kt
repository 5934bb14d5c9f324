package app.network

import android.content.Context
import app.userdata.AccessTokenStore
import com.obrivio.fanblitz.R
import okhttp3.Interceptor
import okhttp3.Response

/**
 * [Interceptor] that looks at the current instance of a user's access token and
 * attaches it to request headers. It also adds the accepted API version and the
 * app environment to the request headers.
 */
class HeaderInterceptor(
    private val context: Context,
    private val credsManager: AccessTokenStore
): Interceptor {

    override fun intercept(chain: Interceptor.Chain?): Response {
        // The token is read on each request, so a new token applies to the next call.
        val accessToken = credsManager.accessToken

        val original = chain!!.request()
        val requestBuilder = original.newBuilder()
        // addHeader appends, so a header already set is kept next to this one.
        requestBuilder.addHeader("accept-version", "0.2.0")
        requestBuilder.addHeader("app-environment", context.getString(R.string.app_env))
        // Without a token the request is sent with no Authorization header.
        if (accessToken != null) {
            requestBuilder.addHeader("Authorization", "Bearer $accessToken")
        }
        return chain.proceed(requestBuilder.build())
    }
}
