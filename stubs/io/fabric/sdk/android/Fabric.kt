// Stand-in for Fabric (not served): keeps the kits it is started with; they report nothing.
package io.fabric.sdk.android

import android.content.Context

abstract class Kit

class Fabric private constructor(val kits: List<Kit>) {
    class Builder(context: Context) {
        private val kits = ArrayList<Kit>()

        fun kits(vararg kits: Kit): Builder = apply { this.kits.addAll(kits) }

        /**
         * Ignored here; real Fabric uses the flag to turn on debug logging.
         */
        fun debuggable(debuggable: Boolean): Builder = this

        fun build(): Fabric = Fabric(kits)
    }

    companion object {
        var started: Fabric? = null
            private set

        @JvmStatic fun with(fabric: Fabric): Fabric = fabric.also { started = it }
    }
}
