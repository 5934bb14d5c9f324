/*
 * Base class for tasks that produce an Outcome through buildResult. A task starts with createdAt
 * set to now and no taskId, or is filled from a StoredTask by applyPending, the only place taskId
 * is set.
 */
package app.task

import app.pendingtask.StoredTask
import app.pendingtask.TaskBase
import app.task.state.Outcome
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

abstract class AbstractTask(
    open var isManuallyRun: Boolean,
    open var dataId: String?,
    open var groupId: String?,
    open var tag: String
) : TaskBase {
    /**
     * Epoch milliseconds at construction; applyPending overwrites it with the stored value.
     */
    open var createdAt: Long = Date().time
    var taskId: Long? = null
        private set

    abstract fun buildResult(): Outcome

    open fun isRetryable(): Boolean = true

    /**
     * Copies every stored field onto this instance and returns this for chaining.
     */
    fun applyPending(pending: StoredTask): AbstractTask = apply {
        taskId = pending.taskId
        createdAt = pending.createdAt
        isManuallyRun = pending.isManuallyRun
        groupId = pending.groupId
        dataId = pending.dataId
        tag = pending.tag
    }

    // Same stored task id, or else same data id and tag.
    final override fun equals(other: Any?): Boolean {
        if (other !is AbstractTask) return false
        return (taskId != null && other.taskId == taskId) || (other.dataId == dataId && other.tag == tag)
    }

    /**
     * Uses only dataId and tag; a null dataId contributes zero.
     */
    final override fun hashCode(): Int =
        31 * (dataId?.hashCode() ?: 0) + tag.hashCode()

    override fun toString(): String {
        val fmt = SimpleDateFormat("yyyy.MM.dd G 'at' HH:mm:ss z", Locale.ENGLISH)
        return "taskId: $taskId, created at: ${fmt.format(createdAt)}, manually run: $isManuallyRun, group id: ${groupId ?: "none"}, data id: ${dataId ?: "none"}, tag: $tag"
    }
}
