/*
 * Gets the app SharedPreferences from AppModule, the type the token, user, sport and version
 * stores are built on; create defers the call to get().
 */
package app.core.lib.data.di;

import android.content.SharedPreferences;
import app.di.AppModule;
import javax.inject.Provider;

public final class SharedPreferencesFactory {
  public static Provider<SharedPreferences> create(AppModule module) {
    return () -> provide(module);
  }

  public static SharedPreferences provide(AppModule module) {
    return module.provideSharedPreferences();
  }
}
