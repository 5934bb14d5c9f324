package app.prefs;

import android.content.SharedPreferences;

import g.a.n;
import g.a.o;

/**
 * Each subscription registers its own change listener and forwards every changed key to that one
 * subscriber.
 */
class PreferenceOnSubscribe implements o<String> {
    final SharedPreferences preferences;

    PreferenceOnSubscribe(Preferences owner, SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void a(final n<String> emitter)
            throws Exception {
        final SharedPreferences.OnSharedPreferenceChangeListener listener =
                new SharedPreferences.OnSharedPreferenceChangeListener() {
                    @Override
                    public void onSharedPreferenceChanged(
                            SharedPreferences sharedPreferences, String key) {
                        emitter.b(key);
                    }
                };
        // The unregister hook is attached before registering, and it removes only this
        // subscription's listener.
        emitter.a(new UnregisterListener(this, listener));
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }
}
