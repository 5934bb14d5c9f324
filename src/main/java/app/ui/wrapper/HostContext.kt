package app.ui.wrapper

import android.app.Activity
import android.app.Fragment
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import app.ui.wrapper.delegate.ActivityDelegate
import app.ui.wrapper.delegate.FragmentDelegate

/**
 * Identifies the host (fragment or activity) and resolves its underlying [Activity] and [Context].
 *
 * You can create an instance using the companion factory:
 *
 * ```kotlin
 * val hostContextFromActivity = HostContext.create(activity)
 * ```
 *
 * Then, map to a delegate:
 * - [ContextTarget.toFragmentDelegate]
 * - [ContextTarget.toActivityDelegate]
 */
open class HostContext {

    /**
     * Thin wrapper around the host (Fragment or Activity) plus resolved Activity + Context.
     */
    class ContextTarget(activity: AppCompatActivity) {
        var fragment: Fragment? = null
            private set

        var supportFragment: androidx.fragment.app.Fragment? = null
            private set

        var activity: Activity? = null
            private set

        /**
         * This is the only non-null host, so resolvedActivity always has a final fallback and is
         * never null.
         */
        var appCompatActivity: AppCompatActivity = activity
            private set

        /** The fragment's activity if there is one, else the plain activity, else the AppCompat activity. */
        val resolvedActivity: Activity
            get() = fragment?.activity ?: supportFragment?.activity ?: activity ?: appCompatActivity

        /**
         * Context is the Activity itself, not an application context. Holding it longer than the
         * host keeps that activity alive.
         */
        val context: Context
            get() = resolvedActivity

        fun toFragmentDelegate() = FragmentDelegate(this)

        fun toActivityDelegate() = ActivityDelegate(this)
    }

    /**
     * Only an AppCompatActivity can be wrapped here. The other host fields have private setters
     * and start out null.
     */
    companion object Factory {
        /** Wrap an AppCompatActivity. */
        fun create(activity: AppCompatActivity) = ContextTarget(activity)
    }
}
