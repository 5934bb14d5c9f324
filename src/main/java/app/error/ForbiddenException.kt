package app.error

/**
 * Message is passed straight to Throwable and returned unchanged.
 */
class ForbiddenException(message: String) : Throwable(message)
