// Stand-in for Firebase Remote Config (not served): keeps the defaults it is given and answers
// from them; a fetch finds nothing newer.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseRemoteConfig private constructor() {
    private val values = HashMap<String, Any>()

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> = Tasks.forResult(null)

    fun setDefaultsAsync(defaults: Map<String, Any>): Task<Void?> {
        values.putAll(defaults)
        return Tasks.forResult(null)
    }

    fun getString(key: String): String = values[key]?.toString() ?: ""

    /**
     * Only "true" (in any case) gives true here, while Remote Config also reads values such as
     * "1", "yes" and "on" as true.
     */
    fun getBoolean(key: String): Boolean = values[key]?.toString()?.toBoolean() ?: false

    /** Nothing newer is ever fetched, so nothing is activated: the result is false. */
    fun fetchAndActivate(): Task<Boolean> = Tasks.forResult(false)

    companion object {
        private val shared by lazy { FirebaseRemoteConfig() }
        @JvmStatic fun getInstance(): FirebaseRemoteConfig = shared
    }
}

class FirebaseRemoteConfigSettings private constructor() {
    class Builder {
        fun build() = FirebaseRemoteConfigSettings()
    }
}
