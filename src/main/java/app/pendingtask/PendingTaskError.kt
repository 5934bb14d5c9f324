/*
 * Models one recorded task failure, a row of ActionDispatcher's error table, and carries the
 * metadata that table is built from: a row parser, the task id column name and the cascading
 * foreign key to PendingTask. When the dispatcher deletes a task row with foreign keys on, that
 * task's error rows go with it.
 */
package app.pendingtask

import app.db.ForeignKey
import app.task.AbstractTask
import org.jetbrains.anko.db.RowParser

class PendingTaskError(private var id: Long, private var taskId: Long, private var createdAt: Long,
                  private var errorMessage: String?, private var errorId: String?) {
    companion object {
        val parser: RowParser<PendingTaskError> = object : RowParser<PendingTaskError> {
            // Reads columns by position, so the select must return id, task id, creation time,
            // error message, error id in that order; a null or non-Long in the first three makes
            // the cast throw.
            override fun parseRow(columns: Array<Any?>): PendingTaskError {
                val id = columns[0] as Long
                val taskId = columns[1] as Long
                val createdAt = columns[2] as Long
                // Only the two error columns may be null.
                val errorMessage = columns[3] as String?
                val errorId = columns[4] as String?
                return PendingTaskError(id, taskId, createdAt, errorMessage, errorId)
            }
        }
        /**
         * ActionDispatcher's CREATE TABLE takes single() of this list, which throws unless the
         * list holds exactly one name.
         */
        val taskIdColumns = listOf("task_id")
        val foreignKey = ForeignKey("task_id", "PendingTask" to "id")
    }

    /**
     * dispatchPending logs each recorded error through this string.
     */
    override fun toString(): String {
        return "id: ${id}, taskId: ${taskId}, createdAt: ${createdAt}, errorMessage: ${errorMessage} errorId: ${errorId}"
    }

    fun setConflictPolicy(task: AbstractTask) {
    }
}
