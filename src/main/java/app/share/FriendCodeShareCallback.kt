/*
 * Supplies the share sheet with a Facebook callback manager, a message, an app name and an intent
 * launcher.
 */
package app.share

import android.content.Intent
import com.facebook.CallbackManager

interface FriendCodeShareCallback {
  val callbackManager: CallbackManager
  val shareMessage: String
  val appName: String
  fun launchIntent(intent: Intent)
}
