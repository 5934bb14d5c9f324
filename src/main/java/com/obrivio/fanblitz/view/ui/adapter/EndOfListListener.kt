package com.obrivio.fanblitz.view.ui.adapter

/**
 * Called when the footer row at the end of the list is bound, to load the next page.
 */
interface EndOfListListener {
    fun onEndOfList()
}
