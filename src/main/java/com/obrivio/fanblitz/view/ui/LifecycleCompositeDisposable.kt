/*
 * Ties a CompositeDisposable to an Android Lifecycle: from() builds an instance and registers it
 * as an observer, callers add subscriptions, and ON_DESTROY disposes all of them.
 */
package com.obrivio.fanblitz.view.ui

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Private constructor, so every instance comes from attach() and is already observing a lifecycle.
 */
class LifecycleCompositeDisposable private constructor() : LifecycleObserver {

    private val disposables = CompositeDisposable()

    /**
     * Null is skipped; after onDestroy the disposed CompositeDisposable disposes anything added at
     * once.
     */
    fun add(disposable: Disposable?) {
        disposable
            ?.let { disposables.add(it) }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() = disposables.dispose()

    companion object {

        /**
         * Creates and attaches an instance of [LifecycleCompositeDisposable] to the
         * lifecycle of [lifecycleOwner].
         *
         * When the lifecycle is destroyed, the added disposables are disposed of.
         */
        fun from(lifecycleOwner: LifecycleOwner): LifecycleCompositeDisposable {
            return lifecycleOwner.lifecycle
                .attach()
        }

        fun from(lifecycleActivity: AppCompatActivity): LifecycleCompositeDisposable {
            val lifecycle = lifecycleActivity.lifecycle
            return lifecycle
                .attach()
        }

        // Each call makes a new instance, so two from() calls give independent containers.
        private fun Lifecycle.attach(): LifecycleCompositeDisposable = LifecycleCompositeDisposable()
            .also { observer -> addObserver(observer) }
    }
}
