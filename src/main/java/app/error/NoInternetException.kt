/*
 * Thrown by ConnectivityInterceptor, with a resource-string message, when no network is connected.
 */
package app.error

class NoInternetException(message: String) : Throwable(message)
