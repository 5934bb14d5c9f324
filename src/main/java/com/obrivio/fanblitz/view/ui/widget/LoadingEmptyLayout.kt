/*
 * Expects one child from the layout XML and, once inflated, adds its own loading and empty views
 * as two more full-size children. All visibility changes go through show, which makes the chosen
 * view visible and the other two gone. Because of that, the three public show calls exclude one
 * another. The text and colour setters work at any time, because the loading and empty views exist
 * from construction on.
 */
package com.obrivio.fanblitz.view.ui.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Wraps the content given in the layout with a loading view and an empty view and shows one of the
 * three at a time, the content first. The Boolean of each show call says whether it fades in.
 */
class LoadingEmptyLayout(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    enum class LightDarkMode { LIGHT, DARK }

    /**
     * Stays null until onFinishInflate, and stays null for good if the layout gave no child.
     */
    private var contentView: View? = null
    private val loadingText = TextView(context)
    private val loadingView = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        addView(AnimationControlledProgressBar(context))
        addView(loadingText)
    }
    private val emptyView = TextView(context).apply { gravity = Gravity.CENTER }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // This is read before the two own views are added, so index 0 is the inflated child. Any
        // further inflated children are not in show's list, so they are never hidden.
        contentView = getChildAt(0)
        addView(loadingView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(emptyView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Because animate is false, no fade runs when the layout is first inflated.
        setLoaded(false)
    }

    // Dark mode is for a dark background, so the texts turn white.
    fun setLightDarkMode(mode: LightDarkMode) {
        // Any mode other than DARK gives black text.
        val textColor = if (mode == LightDarkMode.DARK) Color.WHITE else Color.BLACK
        loadingText.setTextColor(textColor)
        emptyView.setTextColor(textColor)
    }

    fun setLoadingViewText(text: String) {
        loadingText.text = text
    }

    fun setEmptyViewMessage(message: String) {
        emptyView.text = message
    }

    fun setLoading(animate: Boolean) = show(loadingView, animate)

    fun setLoaded(animate: Boolean) = show(contentView, animate)

    fun showEmptyView(animate: Boolean) = show(emptyView, animate)

    private fun show(view: View?, animate: Boolean) {
        for (child in listOf(contentView, loadingView, emptyView)) {
            // The comparison is by identity. When the target is null, for example setLoaded with
            // no content child, every child goes GONE and nothing is shown.
            child?.visibility = if (child === view) View.VISIBLE else View.GONE
        }
        // Only the newly shown view fades, and a fresh animation is loaded on each call. A null
        // target skips the fade.
        if (animate) view?.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in))
    }
}
