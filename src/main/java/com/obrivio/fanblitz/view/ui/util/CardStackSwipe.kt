/*
 * Swipes the top card of a CardStackView programmatically in a chosen direction, with a
 * normal-length accelerating animation.
 */
package com.obrivio.fanblitz.view.ui.util

import android.view.animation.AccelerateInterpolator
import com.yuyakaido.android.cardstackview.CardStackLayoutManager
import com.yuyakaido.android.cardstackview.CardStackView
import com.yuyakaido.android.cardstackview.Direction
import com.yuyakaido.android.cardstackview.Duration
import com.yuyakaido.android.cardstackview.SwipeAnimationSetting

fun CardStackView.swipe(direction: Direction) {

    val setting = SwipeAnimationSetting.Builder()
        .setDirection(direction)
        .setDuration(Duration.Normal.duration)
        .setInterpolator(AccelerateInterpolator())
        .build()

    (layoutManager as? CardStackLayoutManager)?.setSwipeAnimationSetting(setting)
    // If the layout manager is not a CardStackLayoutManager, the setting is skipped and swipe()
    // uses the manager's existing setting.
    swipe()
}
