/*
 * dispatch and dispatchPending both read tasks back through stored(), which rebuilds each row via
 * the TaskFactory and applyPending, and hand them to run() on RxJava's single scheduler, so runs
 * never overlap. run() checks readiness and group order, calls buildResult, records exceptions in
 * the error table, and deletes the row on success or when the task can't be retried. init must be
 * called before getInstance.
 */
package app.task

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.pendingtask.PendingTaskError
import app.pendingtask.StoredTask
import app.runs.AppLog
import app.runs.RerunPrefs
import app.task.state.BlockReason
import app.task.state.Outcome
import app.task.state.Token
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

/**
 * Keeps the app's tasks in SQLite and runs them one at a time off the main thread. A task stays
 * stored until it succeeds (or fails and can't be retried), so dispatchPending runs it again.
 */
class ActionDispatcher private constructor(private val context: Context, private val factory: TaskFactory) {
    /**
     * Opened once, at construction, so the database file is created or opened on the thread that
     * calls init.
     */
    private val db: SQLiteDatabase = Store(context).writableDatabase
    private var token: Token? = null

    fun setToken(token: Token?) {
        this.token = token
    }

    /**
     * Stores the task, unless an equal one is stored already, and runs it.
     */
    fun dispatch(task: AbstractTask) {
        // Equality decides duplicates: an equal stored task keeps its id, and otherwise a new row
        // is inserted, both on the calling thread. If insert fails it returns -1, no stored row
        // matches, and nothing runs.
        val taskId = stored().firstOrNull { it == task }?.taskId ?: insert(task)
        // The background step re-reads the table, so the task runs in the form rebuilt by
        // applyPending, not as the instance passed in; if its row is gone by then, nothing
        // happens.
        inBackground { stored().firstOrNull { it.taskId == taskId }?.let { run(it) } }
    }

    /**
     * Runs every stored task, oldest first; a filter keeps only the tasks with that tag.
     */
    fun dispatchPending(filter: String?) {
        inBackground {
            // The flag is cleared only if the loop finishes without throwing.
            RerunPrefs.setPendingTask(context)
            errors().forEach { AppLog.logDebug("Recorded error: $it") }
            stored().filter { filter == null || it.tag == filter }.forEach { run(it) }
            RerunPrefs.clearPendingTask(context)
        }
    }

    private fun inBackground(action: () -> Unit) {
        // Schedulers.single() is one shared thread, so queued actions run one after another; an
        // action that throws is logged, and later actions still run.
        Completable.fromAction(action).subscribeOn(Schedulers.single())
                .subscribe({}, { AppLog.logWarning("Running tasks failed: $it") })
    }

    private fun run(task: AbstractTask) {
        val blockReason = when {
            !task.isReadyToRun() -> BlockReason.NOT_READY_TO_RUN
            // A task in a group waits while any older task of its group is still stored. Example:
            // with group rows 4 and 7 stored, task 7 is skipped until row 4 is deleted. Both
            // taskIds must be non-null, or the !! operators throw.
            task.groupId != null && stored().any { it.groupId == task.groupId && it.taskId!! < task.taskId!! } ->
                BlockReason.PART_OF_FAILED_GROUP
            else -> null
        }
        if (blockReason != null) {
            AppLog.logDebug("Skipped $task: $blockReason")
            return
        }
        // Only Exception is caught; an Error escapes to the handler in inBackground and ends the
        // rest of that batch.
        val outcome = try {
            task.buildResult()
        } catch (e: Exception) {
            recordError(task, e.message, e.javaClass.simpleName)
            Outcome.FAILED
        }
        AppLog.logDebug("Ran $task: $outcome")
        // A row kept here, because the task failed but can be retried or was skipped above, runs
        // again on the next dispatch or dispatchPending.
        if (outcome == Outcome.SUCCESSFUL || !task.isRetryable()) {
            // With foreign keys on, this also deletes the task's error rows through ON DELETE
            // CASCADE.
            db.delete(TASKS, "id = ?", arrayOf(task.taskId.toString()))
        }
    }

    /**
     * No id is written because SQLite assigns it through AUTOINCREMENT; the Boolean manually_run
     * is stored as 1 or 0.
     */
    private fun insert(task: AbstractTask): Long = db.insert(TASKS, null, ContentValues().apply {
        put("created_at", task.createdAt)
        put("manually_run", task.isManuallyRun)
        put("group_id", task.groupId)
        put("data_id", task.dataId)
        put("tag", task.tag)
    })

    /**
     * The column indexes used below follow this projection, so reordering it breaks them; use
     * closes the cursor.
     */
    private fun stored(): List<AbstractTask> =
        db.query(TASKS, arrayOf("id", "created_at", "manually_run", "group_id", "data_id", "tag"),
                null, null, null, null, "id").use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor else null }.map {
                factory.createTask(it.getString(5)).applyPending(StoredTask(it.getLong(0), it.getLong(1),
                        it.getInt(2) != 0, it.getString(3), it.getString(4), it.getString(5)))
            }.toList()
        }

    /**
     * The task_id foreign key needs the task row to still exist, which holds because run deletes
     * the row only after recording the error.
     */
    private fun recordError(task: AbstractTask, message: String?, errorId: String?) {
        db.insert(ERRORS, null, ContentValues().apply {
            put("task_id", task.taskId)
            put("created_at", System.currentTimeMillis())
            put("error_message", message)
            put("error_id", errorId)
        })
    }

    private fun errors(): List<PendingTaskError> =
        db.query(ERRORS, arrayOf("id", "task_id", "created_at", "error_message", "error_id"),
                null, null, null, null, "id").use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor else null }
                    .map { PendingTaskError.parser.parseRow(Array(it.columnCount) { i -> it.value(i) }) }.toList()
        }

    private fun Cursor.value(i: Int): Any? = when (getType(i)) {
        Cursor.FIELD_TYPE_NULL -> null
        Cursor.FIELD_TYPE_INTEGER -> getLong(i)
        else -> getString(i)
    }

    private class Store(context: Context) : SQLiteOpenHelper(context, "pending_tasks.db", null, 1) {
        override fun onConfigure(db: SQLiteDatabase) {
            // SQLite turns foreign keys off by default and this setting applies per connection, so
            // it is what makes the cascade work.
            db.setForeignKeyConstraintsEnabled(true)
        }

        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE $TASKS (id INTEGER PRIMARY KEY AUTOINCREMENT, created_at INTEGER NOT NULL, " +
                    "manually_run INTEGER NOT NULL, group_id TEXT, data_id TEXT, tag TEXT NOT NULL)")
            db.execSQL("CREATE TABLE $ERRORS (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "${PendingTaskError.taskIdColumns.single()} INTEGER NOT NULL, created_at INTEGER NOT NULL, " +
                    "error_message TEXT, error_id TEXT, ${PendingTaskError.foreignKey.toSql()})")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        }
    }

    companion object {
        private const val TASKS = "PendingTask"
        private const val ERRORS = "PendingTaskError"
        /**
         * Calling getInstance before init throws UninitializedPropertyAccessException.
         */
        private lateinit var shared: ActionDispatcher

        @JvmStatic
        fun init(context: Context, factory: TaskFactory) {
            // Keeps the application context so the singleton holds no Activity; calling init again
            // replaces the instance and opens another helper.
            shared = ActionDispatcher(context.applicationContext, factory)
        }

        @JvmStatic
        fun getInstance(): ActionDispatcher = shared
    }
}
