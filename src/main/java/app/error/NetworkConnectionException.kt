/*
 * Throwable holding the message string given when it is constructed.
 */
package app.error

class NetworkConnectionException(message: String) : Throwable(message)
