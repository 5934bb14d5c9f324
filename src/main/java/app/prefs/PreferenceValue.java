/*
 * Exposes one preference key as an Observable. It reads the current value when a subscriber
 * subscribes, then reads again after each change to that key. Reads go through getValue, which
 * falls back to the default when the key is absent.
 */
package app.prefs;

import android.content.SharedPreferences;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

final class PreferenceValue<T> implements ObservableValue<T> {
  interface ValueReader<T> {
    T read(String key, SharedPreferences preferences);
  }

  private final SharedPreferences preferences;
  private final String key;
  private final T defaultValue;
  private final ValueReader<T> reader;
  private final Observable<T> observable;

  PreferenceValue(SharedPreferences preferences, final String key, T defaultValue,
                  final ValueReader<T> reader, Observable<String> changes) {
    this.preferences = preferences;
    this.key = key;
    this.defaultValue = defaultValue;
    this.reader = reader;

    // Changes to other keys are filtered out. The "<init>" seed makes each subscriber get one
    // immediate read before any change arrives. For example, a write to key "a" triggers a fresh
    // read only for the value bound to "a".
    this.observable = changes.filter(new Predicate<String>() {
      @Override
      public boolean test(String t) throws Exception {
        return key.equals(t);
      }
    })
            .startWith("<init>").map(new Function<String, T>() {
              @Override
              public T apply(String ignored) throws Exception {
                return getValue();
              }
            });
  }

  @Override public Observable<T> observe() {
    return observable;
  }

  /**
   * When the key is absent the reader is skipped and defaultValue is returned.
   */
  public synchronized T getValue() {
    if (!preferences.contains(key)) {
      return defaultValue;
    } else {
      return reader.read(key, preferences);
    }
  }
}
