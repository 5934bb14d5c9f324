/*
 * Sets animation duration and start offset through TestMode.safeDuration, which gives zero when
 * Espresso is on the classpath.
 */
package app.testing

import android.view.animation.Animation
import app.testing.TestEnvironment.TestMode

fun Animation.durationSafe(duration : Long) {
  this.duration = TestMode.safeDuration(duration)
}

/**
 * Same rule applies to the start offset, so delays also drop to zero under test.
 */
fun Animation.startOffsetSafe(duration : Long) {
  this.startOffset = TestMode.safeDuration(duration)
}
