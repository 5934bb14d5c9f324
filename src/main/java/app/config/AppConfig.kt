/*
 * Holds fixed app settings: share and support links, a timeout in seconds, store identifiers, and
 * the folder under the JVM temp directory where compressed profile photos are written.
 */
package app.config

import java.io.File

object AppConfig {
  val inviteImageUrl: String = "https://api.bracketgame.example/static/social_app_invite.jpg"
  val supportEmail: String = "contact@bracketgame.example"
  val timeoutSeconds: Int = 300

  val playStoreUrl: String = "https://play.google.com/store/apps/details?id=com.bracketgame.app"

  val privacyPolicyUrl: String = "https://app.bracketgame.example/privacy-policy.html"

  /**
   * Where compressed profile photos go: java.io.tmpdir is the app's cache directory on Android.
   */
  fun compressedPhotoDirectory(): String = File(System.getProperty("java.io.tmpdir"), "compressed_photos").path

  object AppStoreIds {
    val packageName = "com.bracketgame.app"
    /**
     * bundleId reuses packageName, so both ids are always the same string.
     */
    val bundleId = packageName
    val appStoreId = "YOUR_APP_STORE_ID"
  }
}
