package app.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import app.error.NoInternetException
import app.error.UnauthorizedException
import app.event.UnauthorizedEvent
import com.obrivio.fanblitz.R
import okhttp3.Interceptor
import okhttp3.Response
import org.greenrobot.eventbus.EventBus

/**
 * [Interceptor] that fails requests when there is no network connection and
 * reports 401 Unauthorized responses.
 */
class ConnectivityInterceptor(
    private val context: Context,
    private val eventBus: EventBus,
    private val connectivityManager: ConnectivityManager
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain?): Response {

        // First check if we have internet, and break if we do not
        if (!isConnected()) {
            val errorMessage = context.getString(R.string.no_internet_connection_error_message)
            throw NoInternetException(errorMessage)
        }

        // Get the response
        val response = chain!!.proceed(chain.request())

        // Check for an unauthorized response
        if (!response.isSuccessful && response.code() == 401) {

            // Broadcast the unauthorized event
            eventBus.post(UnauthorizedEvent())

            // And throw an exception
            val errorMessage = context.getString(R.string.error_401_response_code)
            // The caller gets an exception, not the 401 response, so the response is closed here.
            response.close()
            throw UnauthorizedException(errorMessage)
        }

        return response
    }

    private fun isConnected(): Boolean {
        val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
        return activeNetwork?.isConnected == true
    }
}
