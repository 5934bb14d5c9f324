/*
 * Defines a Throwable with no constructor arguments whose message comes from a private
 * errorMessage field.
 */
package app.error

class AccessDeniedException : Throwable() {
    private var errorMessage: String? = null

    /**
     * Overrides message so it reads from errorMessage instead.
     */
    override val message: String?
        get() = errorMessage
}
