/*
 * Turns SharedPreferences change callbacks into a stream of changed key names. Each subscription
 * registers its own listener, which stays in place until the emitter is cancelled.
 */
package app.prefs;

import android.content.SharedPreferences;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class PreferenceOnSubscribe implements ObservableOnSubscribe<String> {
    final SharedPreferences preferences;

    PreferenceOnSubscribe(Preferences owner, SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void subscribe(final ObservableEmitter<String> emitter)
            throws Exception {
        final SharedPreferences.OnSharedPreferenceChangeListener listener =
                new SharedPreferences.OnSharedPreferenceChangeListener() {
                    @Override
                    public void onSharedPreferenceChanged(
                            SharedPreferences sharedPreferences, String key) {
                        // Only the key is emitted, not the value; downstream code reads the new
                        // value itself.
                        emitter.onNext(key);
                    }
                };
        // The cancellable is set before the listener is registered, so disposing the subscription
        // always unregisters this listener.
        emitter.setCancellable(new UnregisterListener(this, listener));
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }
}
