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
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        // WorkManager keeps its instance in static fields, which would outlive each test's application.
        val workManager = sandbox.bootstrappedClass<Any>(Class.forName("androidx.work.impl.WorkManagerImpl"))
        for (name in listOf("sDelegatedInstance", "sDefaultInstance")) {
            workManager.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        installContentProviders = { install ->
            val environment = (sandbox as AndroidSandbox).testEnvironment
            environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.java).invoke(environment, install)
        }
        installContentProviders(true)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }

    private var installContentProviders: (Boolean) -> Unit = {}

    /** Other runners' tests may share the sandbox: they get no content providers, as before. */
    override fun finallyAfterTest(method: FrameworkMethod) {
        installContentProviders(false)
        super.finallyAfterTest(method)
    }
}
