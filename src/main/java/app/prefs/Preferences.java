package app.prefs;

import android.content.SharedPreferences;

import io.reactivex.Observable;

/**
 * Observes the values stored in a {@link SharedPreferences}.
 */
public final class Preferences {
  private final SharedPreferences preferences;
  private final Observable<String> changes;

  // Boxed zero values; the results are unused.
  static {
    Float.valueOf(0.0F);
    Integer.valueOf(0);
    Boolean.valueOf(false);
    Long.valueOf(0L);
  }

  private Preferences(SharedPreferences preferences) {
    this.preferences = preferences;
    // Every PreferenceValue made by this instance gets this same changes stream; listener
    // registration happens in PreferenceOnSubscribe.
    this.changes = Observable.create(new PreferenceOnSubscribe(this, preferences)).share();
  }

  /** Creates a new {@link Preferences} instance for a {@link SharedPreferences}. */
  public static Preferences of(SharedPreferences preferences) {
    // Null is rejected here, before any instance exists.
    Preconditions.checkNotNull(preferences, "preferences == null");
    return new Preferences(preferences);
  }

  /** {@code String} value using an empty string as the default value. */
  public ObservableValue<String> getString(String key) {
    return getString(key, "");
  }

  /** {@code String} value for {@code key}. */
  public ObservableValue<String> getString(String key, String defaultValue) {
    // Both checks run before construction. A null default would otherwise be handed out whenever
    // key is absent.
    Preconditions.checkNotNull(key, "key == null");
    Preconditions.checkNotNull(defaultValue, "defaultValue == null");
    return new PreferenceValue<String>(preferences, key, defaultValue,
            StringValueReader.STRING_READER, changes);
  }
}
