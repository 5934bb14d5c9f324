package com.obrivio.fanblitz.view.ui.activity

import android.content.DialogInterface

/**
 * Stateless handler that only dismisses the clicked error dialog.
 */
object ErrorDismissListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
