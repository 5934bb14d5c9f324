/*
 * A single shared, stateless reader. It returns the stored String, or null when the key is absent.
 */
package app.prefs;

import android.content.SharedPreferences;

final class StringValueReader implements PreferenceValue.ValueReader<String> {
  static final StringValueReader STRING_READER = new StringValueReader();

  @Override
  public String read(String key, SharedPreferences preferences) {
    return preferences.getString(key, null);
  }
}
