/*
 * Throwable that only carries the message string passed at construction.
 */
package app.error

class ServiceUnavailableException(message: String) : Throwable(message)
