/*
 * Rethrows any failure a Play services task reports, so the exception propagates out of the
 * listener call instead of being handled.
 */
package com.obrivio.fanblitz.view.ui.activity

import com.google.android.gms.tasks.OnFailureListener

internal object FailureRethrower : OnFailureListener {
    override fun onFailure(error: Exception) {
        throw error
    }
}
