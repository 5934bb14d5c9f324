/*
 * Throws NullPointerException with the given message when the argument is null.
 */
package app.prefs;

final class Preconditions {
  static void checkNotNull(Object obj, String message) {
    if (obj == null) {
      throw new NullPointerException(message);
    }
  }
}
