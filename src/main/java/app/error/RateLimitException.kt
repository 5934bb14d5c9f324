/*
 * Throwable subclass that stores its constructor argument as its message.
 */
package app.error

class RateLimitException(message: String) : Throwable(message)
