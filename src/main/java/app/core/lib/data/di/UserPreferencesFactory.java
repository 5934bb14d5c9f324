/*
 * Builds UserPreferences on the given SharedPreferences through LocalDataModule; the Realm
 * provider, several repositories and view models take it.
 */
package app.core.lib.data.di;

import android.content.SharedPreferences;
import app.di.LocalDataModule;
import app.userdata.UserPreferences;

public final class UserPreferencesFactory {
  public static UserPreferences provide(LocalDataModule module, SharedPreferences sharedPreferences) {
    return module.provideUserManager(sharedPreferences);
  }
}
