/*
 * Two login methods; with no override, toString gives each constant's name.
 */
package app.core.support

enum class LoginMethod {
  PASSWORDLESS_EMAIL,
  FACEBOOK
}
