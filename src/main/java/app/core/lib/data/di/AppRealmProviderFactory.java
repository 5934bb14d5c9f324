/*
 * Builds the AppRealmProvider from UserPreferences through AppModule; repositories and
 * PickWinnerTask take what it returns.
 */
package app.core.lib.data.di;

import app.db.realm.AppRealmProvider;
import app.di.AppModule;
import app.userdata.UserPreferences;

public final class AppRealmProviderFactory {
  public static AppRealmProvider provide(AppModule module, UserPreferences userPreferences) {
    return module.provideAppRealmProvider(userPreferences);
  }
}
