/*
 * Sets up crash reporting, Realm, repositories, the action dispatcher and ads in onCreate, then
 * schedules two periodic network-bound workers. It also holds the dependency component that
 * workers and screens use to inject themselves, built lazily on first access.
 */
package com.obrivio.fanblitz.view.ui

import android.app.Application
import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import app.friend.task.AppTaskFactory
import app.common.data.Repositories
import app.task.ActionDispatcher
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.core.CrashlyticsCore
import com.obrivio.fanblitz.R
import com.obrivio.fanblitz.service.work.PendingTasksWorker
import com.obrivio.fanblitz.service.work.SyncRepositoriesWorker
import com.google.android.gms.ads.MobileAds
import io.fabric.sdk.android.Fabric
import io.realm.Realm
import java.util.concurrent.TimeUnit

open class MainApplication : Application() {

    /**
     * Open so a subclass can supply a different component implementation.
     */
    protected open fun createComponent(): ApplicationComponent = AppComponent.create(this)

    /**
     * lazy defaults to synchronized, so the component is built once even when
     * SyncRepositoriesWorker first reads it on a background thread.
     */
    val component: ApplicationComponent by lazy {
        createComponent()
    }

    /**
     * PendingTasksWorker runs every 30 minutes and SyncRepositoriesWorker every 3 hours, both only
     * while the network is connected.
     */
    fun scheduleWorkers(): Unit {
        val pendingTasksWorkRequest: PeriodicWorkRequest.Builder =
            PeriodicWorkRequest.Builder(PendingTasksWorker::class.java, 30, TimeUnit.MINUTES)
        val periodicTasksWorkRequests: PeriodicWorkRequest.Builder =
            PeriodicWorkRequest.Builder(SyncRepositoriesWorker::class.java, 3, TimeUnit.HOURS)

        // Create a Constraints object that defines when the task should run
        val constraints = Constraints.Builder()
            // The Worker needs Network connectivity
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        // Unique by name, so a later start of the app keeps the one periodic run of each worker.
        WorkManager.getInstance().enqueueUniquePeriodicWork(PendingTasksWorker::class.java.name, ExistingPeriodicWorkPolicy.KEEP,
            pendingTasksWorkRequest
                .setConstraints(constraints)
                .build()
        )
        // KEEP drops the new request when work with that name exists, so a changed interval
        // reaches existing installs only after that work is cancelled.
        WorkManager.getInstance().enqueueUniquePeriodicWork(SyncRepositoriesWorker::class.java.name, ExistingPeriodicWorkPolicy.KEEP,
            periodicTasksWorkRequests
                .setConstraints(constraints)
                .build()
        )
    }

    companion object {
        /**
         * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var appContext: Context
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned before any of the init calls below run.
        appContext = this

        val core = CrashlyticsCore
            .Builder()
            .disabled(false)
            .build()

        val crashlytics = Crashlytics.Builder().core(core).build()

        with(Fabric.Builder(this)) {
            kits(crashlytics)
            debuggable(true)
            Fabric.with(build())
        }

        /**
         * Initialize Realm.
         */
        Realm.init(this)

        Repositories.init(this)

        // Initialized before scheduleWorkers, since PendingTasksWorker calls
        // ActionDispatcher.getInstance().
        ActionDispatcher.init(this, AppTaskFactory())

        MobileAds.initialize(this, getString(R.string.admob_app_id))

        scheduleWorkers()
    }
}
