/*
 * Keeps the invite intents and the check that an app can take them in one class; the shared
 * checker instance saves callers from constructing their own.
 */
package app.core.support

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * Builds the SMS and e-mail intents of an invite and tells whether some app can handle one.
 */
class Permissions {

    /**
     * Gives true when the activity's package manager resolves some activity for the intent; no
     * runtime permission is checked.
     */
    fun hasPermissions(activity: Activity, intent: Intent): Boolean =
        intent.resolveActivity(activity.packageManager) != null

    fun smsIntent(phoneNumber: String, body: String): Intent =
        Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$phoneNumber"))
            .putExtra("sms_body", body)

    /**
     * The mailto: URI carries no address; the recipients go in EXTRA_EMAIL, which takes a String
     * array.
     */
    fun emailIntent(recipients: Array<String>, subject: String, body: String): Intent =
        Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_EMAIL, recipients)
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, body)

    companion object {
        val checker = Permissions()
    }
}
