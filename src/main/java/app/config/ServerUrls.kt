package app.config

/**
 * apiUrl is also the host that AppConfig.inviteImageUrl points at. The system property
 * fanblitz.apiUrl, when set, points the app at another server (the stand-in on this machine).
 */
object ServerUrls {
  val apiUrl: String get() = System.getProperty("fanblitz.apiUrl", "https://api.bracketgame.example")
  val linkUrl: String = "https://link.bracketgame.example"
}
