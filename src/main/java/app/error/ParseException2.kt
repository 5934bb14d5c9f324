package app.error

/**
 * Message is passed straight to Throwable and returned unchanged.
 */
class ParseException2(message: String) : Throwable(message)
