/*
 * Two constants recording whether a task run succeeded or failed.
 */
package app.task.state

enum class Outcome {
    SUCCESSFUL,
    FAILED
}
