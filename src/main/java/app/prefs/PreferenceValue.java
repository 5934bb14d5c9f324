package app.prefs;

import android.content.SharedPreferences;

import g.a.m;
import g.a.z.g_2;
import g.a.z.i_2;

final class PreferenceValue<T> implements ObservableValue<T> {
  interface ValueReader<T> {
    T read(String key, SharedPreferences preferences);
  }

  private final SharedPreferences preferences;
  private final String key;
  private final T defaultValue;
  private final ValueReader<T> reader;
  private final m<T> observable;

  PreferenceValue(SharedPreferences preferences, final String key, T defaultValue,
                  final ValueReader<T> reader, m<String> changes) {
    this.preferences = preferences;
    this.key = key;
    this.defaultValue = defaultValue;
    this.reader = reader;

    // Only change events whose key equals this key pass the filter. The mapper ignores the string
    // it receives and re-reads the stored value, so subscribers get values, never keys.
    this.observable = changes.a(new i_2<String>() {
      @Override
      public boolean a(String t) throws Exception {
        return key.equals(t);
      }
    })
            .a("<init>").a(new g_2<String, T>() {
              @Override
              public T a(String ignored) throws Exception {
                return getValue();
              }
            });
  }

  @Override public m<T> observe() {
    return observable;
  }

  /**
   * Returns defaultValue while key is absent, so reader is only called for keys that preferences
   * contains.
   */
  public synchronized T getValue() {
    if (!preferences.contains(key)) {
      return defaultValue;
    } else {
      return reader.read(key, preferences);
    }
  }
}
