/*
 * Renders a throwable's full printed stack trace, including causes, as one string.
 */
package app.format

import java.io.PrintWriter
import java.io.StringWriter

fun Throwable.toStackTraceString(): String {
    val sw = StringWriter()
    val pw = PrintWriter(sw)
    this.printStackTrace(pw)
    return sw.toString()
}
