// Stand-in for CardStackView 2.x (com.yuyakaido, not served): a card stack on RecyclerView; a swipe
// (the view's swipe() or a drag past the threshold) moves the top card out and reaches the listener.
package com.yuyakaido.android.cardstackview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.Interpolator
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

enum class Direction {
    Left, Right, Top, Bottom;

    companion object {
        @JvmField val HORIZONTAL = listOf(Left, Right)
    }
}

enum class Duration(val duration: Int) { Normal(200) }

enum class StackFrom { None, Bottom }

class SwipeAnimationSetting private constructor(
        val direction: Direction, val duration: Int, val interpolator: Interpolator) {
    class Builder {
        private var direction = Direction.Right
        private var duration = Duration.Normal.duration
        private var interpolator: Interpolator = AccelerateInterpolator()
        fun setDirection(direction: Direction) = apply { this.direction = direction }
        fun setDuration(duration: Int) = apply { this.duration = duration }
        fun setInterpolator(interpolator: Interpolator) = apply { this.interpolator = interpolator }
        fun build() = SwipeAnimationSetting(direction, duration, interpolator)
    }
}

interface CardStackListener {
    fun onCardDragging(direction: Direction?, ratio: Float)
    fun onCardSwiped(direction: Direction)
    /**
     * Never called here, since this stub has no rewind; the real view calls it after rewind().
     */
    fun onCardRewound()
    fun onCardCanceled()
    fun onCardAppeared(view: View?, position: Int)
    fun onCardDisappeared(view: View?, position: Int)
}

class CardStackLayoutManager(context: Context?, private val listener: CardStackListener) : RecyclerView.LayoutManager() {
    private var stackFrom = StackFrom.None
    private var visibleCount = 3
    private var translationInterval = 8f
    private var directions = Direction.HORIZONTAL
    private var setting = SwipeAnimationSetting.Builder().build()
    private var swiping = false
    private var appeared = -1
    /** Adapter position of the top card; each swipe advances it. */
    var topPosition = 0
        private set

    fun setStackFrom(stackFrom: StackFrom) { this.stackFrom = stackFrom }
    fun setVisibleCount(visibleCount: Int) { this.visibleCount = visibleCount }
    fun setTranslationInterval(translationInterval: Float) { this.translationInterval = translationInterval }
    fun setDirections(directions: List<Direction>) { this.directions = directions }
    fun setSwipeAnimationSetting(setting: SwipeAnimationSetting) { this.setting = setting }

    override fun generateDefaultLayoutParams() =
            RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        // The deepest card is added first, so the top card is drawn over the others.
        for (position in minOf(topPosition + visibleCount, state.itemCount) - 1 downTo topPosition) {
            val view = recycler.getViewForPosition(position)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            layoutDecoratedWithMargins(view, paddingLeft, paddingTop, width - paddingRight, height - paddingBottom)
            val depth = position - topPosition
            view.translationX = 0f
            view.translationY = if (stackFrom == StackFrom.Bottom)
                depth * translationInterval * view.resources.displayMetrics.density else 0f
            // Only the width shrinks here, by 5% per card of depth (0.9 for the third card), while
            // the real layout manager scales both axes.
            view.scaleX = 1f - depth * 0.05f
        }
        if (appeared != topPosition && topPosition < state.itemCount) {
            appeared = topPosition
            listener.onCardAppeared(findViewByPosition(topPosition), topPosition)
        }
    }

    internal fun swipe(direction: Direction = setting.direction) {
        if (swiping || topPosition >= itemCount) return
        val view = findViewByPosition(topPosition)
        listener.onCardDisappeared(view, topPosition)
        if (view == null) return finishSwipe(direction)
        swiping = true
        val sign = if (direction == Direction.Left || direction == Direction.Top) -1 else 1
        val animator = view.animate().setDuration(setting.duration.toLong()).setInterpolator(setting.interpolator)
        if (direction == Direction.Left || direction == Direction.Right) animator.translationX(sign * width * 1.5f)
        else animator.translationY(sign * height * 1.5f)
        animator.withEndAction { finishSwipe(direction) }
    }

    private fun finishSwipe(direction: Direction) {
        swiping = false
        topPosition++
        listener.onCardSwiped(direction)
        requestLayout()
    }

    internal fun drag(dx: Float, dy: Float) {
        val view = findViewByPosition(topPosition) ?: return
        if (swiping) return
        // The dragged card only moves here; the real layout manager also tilts it as it is
        // dragged, by up to 20 degrees by default.
        view.translationX = dx
        view.translationY = dy
        listener.onCardDragging(directionOf(dx, dy), ratioOf(dx, dy))
    }

    internal fun release(dx: Float, dy: Float) {
        if (swiping) return
        val direction = directionOf(dx, dy)
        if (ratioOf(dx, dy) >= 0.3f && direction in directions) return swipe(direction)
        findViewByPosition(topPosition)?.animate()?.translationX(0f)?.translationY(0f)?.setDuration(150)
        listener.onCardCanceled()
    }

    private fun directionOf(dx: Float, dy: Float) = if (abs(dx) >= abs(dy))
        (if (dx < 0) Direction.Left else Direction.Right) else (if (dy < 0) Direction.Top else Direction.Bottom)

    private fun ratioOf(dx: Float, dy: Float) =
            minOf(1f, maxOf(abs(dx) / maxOf(width, 1), abs(dy) / maxOf(height, 1)) * 2)
}

class CardStackView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f

    /** Swipes the top card out with the layout manager's swipe animation setting. */
    fun swipe() {
        (layoutManager as? CardStackLayoutManager)?.swipe()
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        if (e.actionMasked == MotionEvent.ACTION_DOWN) { downX = e.x; downY = e.y }
        return e.actionMasked == MotionEvent.ACTION_MOVE &&
                maxOf(abs(e.x - downX), abs(e.y - downY)) > touchSlop
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        val manager = layoutManager as? CardStackLayoutManager ?: return super.onTouchEvent(e)
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> { downX = e.x; downY = e.y }
            MotionEvent.ACTION_MOVE -> manager.drag(e.x - downX, e.y - downY)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> manager.release(e.x - downX, e.y - downY)
        }
        return true
    }
}
