// Stand-in for Crashlytics' core kit settings (not served): nothing is reported anywhere.
package com.crashlytics.android.core

class CrashlyticsCore private constructor() {
    class Builder {
        /**
         * The flag is ignored here; the real builder keeps it to turn reporting off.
         */
        fun disabled(disabled: Boolean): Builder = this

        fun build(): CrashlyticsCore = CrashlyticsCore()
    }
}
