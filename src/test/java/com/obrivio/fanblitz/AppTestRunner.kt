/*
 * A Robolectric runner that clears the static state WorkManager and FileProvider keep, then turns
 * on content provider installation for the test's environment before the application is created,
 * and turns it off after the test. The order in beforeTest matters: everything before
 * super.beforeTest must be in place when the application starts. environment holds the sandbox's
 * test environment, whose setter is called reflectively by installContentProviders.
 */
package com.obrivio.fanblitz

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox
import java.lang.reflect.Method

/**
 * Robolectric with the manifest's content providers installed before the application is created,
 * as Android does, so that WorkManager's initializer runs before MainApplication.onCreate (once
 * for each test's application).
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    private var environment: Any? = null

    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        // WorkManager keeps its instance in static fields, which would outlive each test's application.
        val workManager = sandbox.bootstrappedClass<Any>(Class.forName("androidx.work.impl.WorkManagerImpl"))
        for (name in listOf("sDelegatedInstance", "sDefaultInstance")) {
            // With both instances null, WorkManager's initializer sets them up again for this
            // test's application.
            workManager.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        // FileProvider keeps each authority's folders in a static field too, and each test's files are elsewhere.
        val fileProvider = sandbox.bootstrappedClass<Any>(Class.forName("androidx.core.content.FileProvider"))
        (fileProvider.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        environment = (sandbox as AndroidSandbox).testEnvironment
        installContentProviders(true)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }

    /** The setting stays with the sandbox, which the plain runner's tests share after these. */
    override fun finallyAfterTest(method: FrameworkMethod) {
        super.finallyAfterTest(method)
        // Turned off after super, so a test run later by a plain runner in the same sandbox starts
        // with providers off.
        installContentProviders(false)
    }

    private fun installContentProviders(on: Boolean) {
        // environment is only set in beforeTest, so this throws if it is called before any test
        // began.
        environment!!.javaClass.getMethod("setInstallContentProviders", Boolean::class.java).invoke(environment, on)
    }
}
