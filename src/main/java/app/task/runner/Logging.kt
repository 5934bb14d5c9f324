/*
 * Holds a global logging switch, off by default, and a fixed log tag.
 */
package app.task.runner

object Logging {
    object Settings {
        var isEnabled: Boolean = false

        fun tag(): String = "ActionDispatcher"
    }
}
