package app.config

/**
 * apiUrl is also the host that AppConfig.inviteImageUrl points at.
 */
object ServerUrls {
  val apiUrl: String = "https://api.bracketgame.example"
  val linkUrl: String = "https://link.bracketgame.example"
}
