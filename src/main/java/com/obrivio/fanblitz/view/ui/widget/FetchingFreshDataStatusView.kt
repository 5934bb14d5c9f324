/*
 * Shows a thin horizontal status banner: a fetching row that fades in while data loads, then a
 * coloured result row that fades away. Both rows come from an inflated layout and start hidden.
 * showFetching reveals the fetching row with a fade-in. showResult hides that row, styles the done
 * row green or red with a message, shows it, and schedules a delayed fade-out that hides it at the
 * end. Each call looks up the rows by id instead of caching them.
 */
package com.obrivio.fanblitz.view.ui.widget

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.testing.durationSafe
import app.testing.startOffsetSafe
import com.obrivio.fanblitz.R

open class FetchingFreshDataStatusView : LinearLayout {

    /**
     * No constructor takes a Context alone, so code that creates this view must pass an
     * AttributeSet; this one delegates with defStyleAttr 0.
     */
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        init(context, attrs, defStyleAttr)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context, attrs, defStyleAttr)
    }

    fun init(context: Context, attrs: AttributeSet, defStyleAttr: Int) {
        // Passing attachToRoot true makes the layout's rows direct children of this LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.view_fetching_fresh_data_status, this, true)
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        // This replaces any layout params set by the parent with full width and a fixed height of
        // 24 in raw pixels, which is the unit LayoutParams takes.
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 24)
        // Both rows start GONE, so the banner shows nothing until showFetching or showResult runs.
        findViewById<LinearLayout>(R.id.view_fetching_fresh_data_status_fetching_view).apply {
            visibility = View.GONE
        }
        findViewById<LinearLayout>(R.id.view_fetching_fresh_data_status_done_view).apply {
            visibility = View.GONE
        }
    }

    fun showFetching() {

        findViewById<LinearLayout>(R.id.view_fetching_fresh_data_status_fetching_view).apply {
            visibility = View.VISIBLE
        }
        // Hiding the done row here covers a call made while an earlier result is still on screen.
        findViewById<LinearLayout>(R.id.view_fetching_fresh_data_status_done_view).apply {
            visibility = View.GONE
        }

        // The fade-in runs from alpha 0 to 1, with 1000 ms passed to durationSafe; the
        // accelerating interpolator keeps the row faint early on.
        val aniFade = AlphaAnimation(0.0f, 1.0f)
        aniFade.interpolator = AccelerateInterpolator()
        aniFade.durationSafe(1000L)
        // Assigning the animation attaches it without calling startAnimation, so it begins when
        // the row is next drawn.
        findViewById<LinearLayout>(R.id.view_fetching_fresh_data_status_fetching_view)
            .animation = aniFade
    }

    fun showResult(isError: Boolean) {

        // Only the background colour and the message differ between the two outcomes; for example,
        // isError true gives error_red with the error string.
        if (isError) {
            findViewById<LinearLayout>(R.id.view_fetching_fresh_data_status_done_view).apply {
                setBackgroundColor(ContextCompat.getColor(this@FetchingFreshDataStatusView.context, R.color.error_red))
            }
            findViewById<TextView>(R.id.view_fetching_fresh_data_status_done_view_message).apply {
                text = this@FetchingFreshDataStatusView.context.getString(R.string.error)
            }
        } else {
            findViewById<LinearLayout>(R.id.view_fetching_fresh_data_status_done_view).apply {
                setBackgroundColor(ContextCompat.getColor(this@FetchingFreshDataStatusView.context, R.color.done_green))
            }
            findViewById<TextView>(R.id.view_fetching_fresh_data_status_done_view_message).apply {
                text = this@FetchingFreshDataStatusView.context.getString(R.string.done_exc_point)
            }
        }

        // The swap from fetching row to done row happens at once; only the disappearance of the
        // done row is animated.
        findViewById<LinearLayout>(R.id.view_fetching_fresh_data_status_fetching_view).apply {
            visibility = View.GONE
        }
        findViewById<LinearLayout>(R.id.view_fetching_fresh_data_status_done_view).apply {
            visibility = View.VISIBLE
        }

        // start fade out of done view delayed
        val aniFade = AlphaAnimation(1.0f, 0.0f).apply {
            interpolator = AccelerateInterpolator()
            // The delay and the length of the fade-out are set through startOffsetSafe and
            // durationSafe with 2000 ms and 1000 ms.
            startOffsetSafe(2000L)
            durationSafe(1000L)
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {

                }

                override fun onAnimationStart(animation: Animation?) {

                }

                // AlphaAnimation does not keep its final alpha by default, so without setting GONE
                // here the row would snap back to opaque once the fade ends.
                override fun onAnimationEnd(animation: Animation?) {
                    findViewById<LinearLayout>(R.id.view_fetching_fresh_data_status_done_view).apply {
                        visibility = View.GONE
                    }
                }
            })
        }

        // Like the fade-in, this animation is attached rather than started, so the delay counts
        // from the next draw of the done row.
        findViewById<LinearLayout>(R.id.view_fetching_fresh_data_status_done_view).apply {
            animation = aniFade
        }
    }
}
