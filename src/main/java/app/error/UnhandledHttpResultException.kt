/*
 * Plain Throwable subclass; its message is the constructor's string argument.
 */
package app.error

class UnhandledHttpResultException(message: String) : Throwable(message)
