package app.core.support

import android.content.Context
import app.analytics.logging.Logger
import app.error.UnhandledHttpResultException
import app.error.AccessDeniedException
import app.error.NoInternetException
import app.error.NetworkConnectionException
import app.error.ServerException
import app.error.ServiceUnavailableException
import app.error.RateLimitException
import app.error.UnauthorizedException
import app.error.UnknownException
import com.obrivio.fanblitz.R
import com.obrivio.fanblitz.service.adapter.JsonAdapter
import com.obrivio.fanblitz.service.vo.response.MessageResponse
import retrofit2.Response
import retrofit2.adapter.rxjava2.Result
import java.io.IOException

class ApiResultProcessor(private val context: Context,
                         private val logger: Logger,
                         private val jsonAdapter: JsonAdapter) {

    /**
     * Order: transport error, then mapped HTTP codes, then success. Anything left, such as a 3XX
     * or an unhandled 4XX, ends as a generic UnhandledHttpResultException.
     */
    fun <RESPONSE : MessageResponse> processResult(
        result: Result<RESPONSE>,
        processor: ((code: Int, response: Response<RESPONSE>, responseBodyAsString: String, jsonAdapter: JsonAdapter) -> Throwable?)? = null) : ProcessedResult<RESPONSE> {
        val errorToPropagate: Throwable? = when {
            // Tested before the IOException branch, so these keep their type even if they subclass
            // IOException.
            result.error() is NoInternetException || result.error() is UnauthorizedException -> {
                // These exceptions are passed on as they are instead of being logged as fatal errors.
                result.error()
            }

            result.error() is IOException -> {
                // Any other I/O failure is reported as a network connection issue.
                NetworkConnectionException(context.getString(R.string.error_network_connection_issue))
            }

            result.error() != null -> {
                logger.onError(result.error()!!)
                fatalHttpError(result)
            }

            else -> {
                // leave error as null
                null
            }
        }

        // Every propagated error must carry a non-null message, or this throws.
        if (errorToPropagate != null) {
            return ProcessedResult(errorToPropagate, errorToPropagate.message!!, null)
        }

        // With no error, a response is assumed present.
        result.response()!!.let { response: Response<RESPONSE> ->
            val responseBodyAsString: String? = response.errorBody()?.string()

            // Code 600 also falls in the 5XX branch. Codes 400, 403 and 409 parse the error body
            // into exception types.
            response.code().let { code: Int ->
              // A caller's processor sees 4XX codes first; the fixed mappings apply where it
              // returns null.
              val exceptionResult: Throwable? =
                  (if (code in 400..499) processor?.invoke(code, response, responseBodyAsString!!, jsonAdapter) else null) ?: when {
                // 5XX bodies are not parsed; a generic message is used instead.
                code in 500..600 ->
                      ServiceUnavailableException(context.getString(R.string.error_500_600_response_code))
                code == 400 -> jsonAdapter.fromJson(responseBodyAsString!!, UnknownException::class.java)
                code == 429 -> RateLimitException(context.getString(R.string.error_rate_limiting_response))
                code == 409 -> jsonAdapter.fromJson(responseBodyAsString!!, ServerException::class.java)
                code == 403 -> jsonAdapter.fromJson(responseBodyAsString!!, AccessDeniedException::class.java)
                // Other 4XX codes that the processor leaves (or 404 without one) fall through to the
                // fatal error.
                else -> null
              }
              if (exceptionResult != null) {
                return ProcessedResult(exceptionResult, exceptionResult.message!!, null)
              }
            }

            // A successful response needs a non-null body, whose message becomes the result
            // message.
            if (response.isSuccessful) {
                return ProcessedResult(null, response.body()!!.message, response.body())
            }
        }

        val fatal = fatalHttpError(result)
        return ProcessedResult(fatal, fatal.message!!, null)
    }

    fun <RESPONSE> fatalHttpError(result: Result<RESPONSE>) : UnhandledHttpResultException {
        val resultAsString = result.response()?.toString() ?: "(no HTTP response found)."
        logger.onError(UnhandledHttpResultException("Fatal HTTP network call. " + resultAsString))
        return UnhandledHttpResultException(context.getString(R.string.unhandled_http_result_message))
    }

    data class ProcessedResult<T>(val error: Throwable?, val message: String, val body: T?) {
        fun hasError(): Boolean = error != null
    }
}
