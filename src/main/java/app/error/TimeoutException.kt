package app.error

/**
 * Message is passed straight to Throwable and returned unchanged.
 */
class TimeoutException(message: String) : Throwable(message)
