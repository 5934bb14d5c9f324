/*
 * Throwable whose message and ErrorKind come from private fields, exposed through the message
 * getter and getKind.
 */
package app.error

import app.error.kind.ErrorKind

class ServerException : Throwable() {
    private var errorMessage: String? = null

    override val message: String?
        get() = errorMessage

    private var kind: ErrorKind? = null
    fun getKind(): ErrorKind? {
        return kind
    }
}
