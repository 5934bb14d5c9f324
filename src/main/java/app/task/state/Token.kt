/*
 * Holds a single string privately and exposes it only through getToken.
 */
package app.task.state

class Token(private val token: String) {
    fun getToken(): String = token
}
