package com.obrivio.fanblitz.view.ui.adapter

/**
 * One-method confirm callback with no arguments and no result.
 */
interface SimpleCallback {
    fun onConfirm()
}
