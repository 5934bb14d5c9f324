/*
 * Throwable with a constructor-set message and an empty companion object.
 */
package app.error

class BadRequestException(message: String) : Throwable(message) {
    companion object
}
