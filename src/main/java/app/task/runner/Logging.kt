package app.task.runner

object Logging {
    object Settings2 {
        var isEnabled: Boolean = false

        fun tag(): String = "ActionDispatcher"
    }
}
