/*
 * Removes the indeterminate drawable whenever the system animator duration scale is zero, so in
 * that case the bar has no indeterminate image to draw.
 */
package com.obrivio.fanblitz.view.ui.widget

import android.annotation.TargetApi
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.provider.Settings
import android.util.AttributeSet
import android.widget.ProgressBar

class AnimationControlledProgressBar: ProgressBar {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * The setting is read again on every access, and a missing setting defaults to 1, which counts
     * as animations on; below Lollipop the property is always false.
     */
    private val isAnimationDisabled: Boolean
        get() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (Settings.Global.getFloat(context.contentResolver,
                                Settings.Global.ANIMATOR_DURATION_SCALE, 1f) == 0f) {
                    return true
                }
            }

            return false
        }

    override fun setIndeterminateDrawable(drawable: Drawable) {
        // For example, with the scale at 0 the drawable passed in is discarded and null is set; at
        // 0.5 or 1 it is kept unchanged.
        super.setIndeterminateDrawable(if (isAnimationDisabled) null else drawable)
    }
}
