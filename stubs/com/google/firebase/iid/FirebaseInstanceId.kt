// Stand-in for Firebase Instance ID (not served; no Firebase here): the instance id and its token
// are made locally, once per process.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class InstanceIdResult internal constructor(val token: String)

class FirebaseInstanceId private constructor() {
    /**
     * The token is a random UUID that lasts for the process, unlike the real token issued by
     * Firebase.
     */
    private val result = InstanceIdResult(UUID.randomUUID().toString())

    val instanceId: Task<InstanceIdResult> get() = Tasks.forResult(result)

    companion object {
        private val shared by lazy { FirebaseInstanceId() }
        @JvmStatic fun getInstance(): FirebaseInstanceId = shared
    }
}
