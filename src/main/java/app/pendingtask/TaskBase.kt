/*
 * Lets a task hold back its own run; the default never does.
 */
package app.pendingtask

interface TaskBase {
    /**
     * A task that can't run now stays stored and is tried again on the next dispatchPending.
     */
    fun isReadyToRun(): Boolean = true
}
