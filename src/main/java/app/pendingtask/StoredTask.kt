package app.pendingtask

/**
 * A stored task: the row that AbstractTask.applyPending loads.
 */
class StoredTask(val taskId: Long, val createdAt: Long, val isManuallyRun: Boolean,
                 val groupId: String?, val dataId: String?, val tag: String)
