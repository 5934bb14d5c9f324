/*
 * Builds a concrete AbstractTask instance for a given tag string.
 */
package app.task

interface TaskFactory {
    fun createTask(tag: String): AbstractTask
}
