// Stand-in for kayvannj's PermissionUtil (com.github.kayvannj:permission-utils, not served) on
// Android's own permission API: asks for what is not held, then runs the granted or denied func.
package com.github.kayvannj.permission_utils

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

abstract class Func {
    abstract fun call()
}

object PermissionUtil {
    @JvmStatic fun with(activity: Activity) = PermissionObject(activity)

    class PermissionObject internal constructor(private val activity: Activity) {
        fun request(vararg permissions: String) = PermissionRequestObject(activity, permissions)
    }

    class PermissionRequestObject internal constructor(private val activity: Activity, private val permissions: Array<out String>) {
        private var requestCode = -1
        private var grantFunc: Func? = null
        private var denyFunc: Func? = null

        fun onAllGranted(func: Func) = apply { grantFunc = func }
        fun onAnyDenied(func: Func) = apply { denyFunc = func }

        fun ask(requestCode: Int) = apply {
            this.requestCode = requestCode
            val missing = permissions.filter { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }
            if (missing.isEmpty()) grantFunc?.call()
            else ActivityCompat.requestPermissions(activity, missing.toTypedArray(), requestCode)
        }

        fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            if (requestCode != this.requestCode) return
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) grantFunc?.call()
            else denyFunc?.call()
        }
    }
}
