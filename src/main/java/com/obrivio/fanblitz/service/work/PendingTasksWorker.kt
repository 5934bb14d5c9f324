/*
 * Periodic WorkManager job that asks the shared ActionDispatcher to dispatch its pending actions,
 * then reports success whenever that call returns.
 */
package com.obrivio.fanblitz.service.work

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.task.ActionDispatcher

class PendingTasksWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {
    override fun doWork(): Result {
        ActionDispatcher.getInstance().dispatchPending(null)
        return Result.success()
    }
}
