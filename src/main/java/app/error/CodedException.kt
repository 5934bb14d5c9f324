/*
 * Throwable whose message is read from a private errorMessage field.
 */
package app.error

class CodedException : Throwable() {
    private var errorMessage: String? = null

    override val message: String?
        get() = errorMessage

    companion object
}
