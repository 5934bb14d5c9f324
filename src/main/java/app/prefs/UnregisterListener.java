/*
 * Lets the emitter remove the SharedPreferences listener when the subscription is cancelled or
 * disposed.
 */
package app.prefs;

import android.content.SharedPreferences;

import io.reactivex.functions.Cancellable;

class UnregisterListener implements Cancellable {
    final PreferenceOnSubscribe owner;
    final SharedPreferences.OnSharedPreferenceChangeListener listener;

    UnregisterListener(PreferenceOnSubscribe owner,
                       SharedPreferences.OnSharedPreferenceChangeListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void cancel()
            throws Exception {
        // Unregistering stops the preferences from holding and calling this listener once the
        // stream is disposed.
        owner.preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

}
