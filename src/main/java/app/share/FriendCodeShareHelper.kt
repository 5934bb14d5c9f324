/*
 * Builds an AddFriendShareSheet dialog whose listener turns each tapped option into a way of
 * sharing the friend-code invite URL. The Messenger and Facebook options feed one ShareLinkContent
 * to the SDK dialogs and report results through toasts and analytics. Email or SMS goes out as an
 * app-invite intent handed to callback.launchIntent, and any other app is picked from a system
 * chooser. The two availability methods report whether the SDK can show each dialog for link
 * content.
 */
package app.share

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import app.analytics.logging.Logger
import app.core.support.AnalyticsEvent
import app.core.support.RawResourceReader
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.MessageDialog
import com.facebook.share.widget.ShareDialog
import com.obrivio.fanblitz.R
import com.obrivio.fanblitz.view.ui.addfriend.AddFriendShareSheet

/**
 * Creates a share dialog for friend codes
 */
fun Activity.getShowShareFriendCodeFragment(
  friendCodeInviteUrl: String,
  callback: FriendCodeShareCallback,
  logger: Logger
): DialogFragment {
  // Built once and reused by both Facebook dialogs, so both share the same invite link.
  val shareContent = ShareLinkContent.Builder()
      .setContentUrl(Uri.parse(friendCodeInviteUrl))
      .build()

  // Callbacks registered on this manager fire only when the host activity forwards its activity
  // results to it.
  val callbackManager = callback.callbackManager

  return AddFriendShareSheet().apply {
    listener = object : AddFriendShareSheet.Listener {
      override fun onMessengerClick() {
        MessageDialog(this@getShowShareFriendCodeFragment)
            .apply {
              // Registered before show so that this dialog's result reaches the callback; each tap
              // creates a new dialog and a new callback.
              registerCallback(callbackManager, object : FacebookCallback<Sharer.Result> {
                override fun onError(error: FacebookException) {
                  logger.onError(error)
                  Toast.makeText(this@getShowShareFriendCodeFragment, R.string.error_facebook_messenger_add_friend_share, Toast.LENGTH_LONG).show()
                }

                override fun onSuccess(result: Sharer.Result) {
                  Toast.makeText(this@getShowShareFriendCodeFragment, R.string.success_facebook_messenger_add_friend_share, Toast.LENGTH_LONG).show()
                  // Only success is logged as an invite; errors go to logger.onError, and a cancel
                  // only shows a toast.
                  logger.onEvent(AnalyticsEvent.USER_ADD_FRIEND_INVITE, Bundle().apply {
                    putString("method", "facebook_messenger")
                  })
                }

                override fun onCancel() {
                  Toast.makeText(this@getShowShareFriendCodeFragment, R.string.cancelled_facebook_messenger_add_friend_share, Toast.LENGTH_LONG).show()
                }
              })

              show(shareContent)
            }
      }

      override fun onFacebookClick() {
        ShareDialog(this@getShowShareFriendCodeFragment)
            .apply {
              registerCallback(callbackManager, object : FacebookCallback<Sharer.Result> {
                override fun onError(error: FacebookException) {
                  logger.onError(error)
                  Toast.makeText(this@getShowShareFriendCodeFragment, R.string.error_facebook_add_friend_share, Toast.LENGTH_LONG).show()
                }

                override fun onSuccess(result: Sharer.Result) {
                  Toast.makeText(this@getShowShareFriendCodeFragment, R.string.success_facebook_add_friend_share, Toast.LENGTH_LONG).show()
                  logger.onEvent(AnalyticsEvent.USER_ADD_FRIEND_INVITE, Bundle().apply {
                    putString("method", "facebook_share")
                  })
                }

                override fun onCancel() {
                  Toast.makeText(this@getShowShareFriendCodeFragment, R.string.cancelled_facebook_add_friend_share, Toast.LENGTH_LONG).show()
                }
              })

              show(shareContent)
            }
      }

      override fun onEmailClick() {
        // Logged before the intent launches, because the outcome of the invite flow is not
        // observed here.
        logger.onEvent(AnalyticsEvent.USER_ADD_FRIEND_INVITE, Bundle().apply {
          putString("method", "email_or_sms")
        })

        val intent = com.google.android.gms.appinvite.AppInviteInvitation.IntentBuilder(callback.appName)
            .apply {
              setMessage(callback.shareMessage as CharSequence)
              setDeepLink(Uri.parse(friendCodeInviteUrl))
              // The email body is the HTML text read from the raw resource
              // firebase_app_invite_body.
              setEmailHtmlContent(RawResourceReader.readRawResource(this@getShowShareFriendCodeFragment, R.raw.firebase_app_invite_body))
              setEmailSubject(callback.appName)
            }
            .build()

        // Launched through the callback rather than startActivity, so the host decides how the
        // intent is started.
        callback.launchIntent(intent)
      }

      override fun onOtherClick() {
        logger.onEvent(AnalyticsEvent.USER_ADD_FRIEND_INVITE, Bundle().apply {
          putString("method", "other")
        })
        // Logged at tap time, as the email option is; the chooser sends the bare invite URL as
        // plain text with the app name as subject.
        this@getShowShareFriendCodeFragment.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).apply {
          type = "text/plain"
          putExtra(Intent.EXTRA_SUBJECT, callback.appName)
          putExtra(Intent.EXTRA_TEXT, friendCodeInviteUrl)
        }, this@getShowShareFriendCodeFragment.getString(R.string.add_friends_via)))
      }

      // Asks the SDK whether a ShareDialog can show link content.
      override fun isFacebookAvailable(): Boolean {
        return ShareDialog.canShow(ShareLinkContent::class.java)
      }

      override fun isMessengerAvailable(): Boolean {
        return MessageDialog.canShow(ShareLinkContent::class.java)
      }
    }
  }
}
