/*
 * Thrown by ConnectivityInterceptor on a 401 response, with a resource-string message.
 */
package app.error

class UnauthorizedException(message: String) : Throwable(message)
