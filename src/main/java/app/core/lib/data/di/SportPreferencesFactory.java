/*
 * Builds SportPreferences on the given SharedPreferences through LocalDataModule; the games and
 * leaderboard sides take it.
 */
package app.core.lib.data.di;

import android.content.SharedPreferences;
import app.di.LocalDataModule;
import app.userdata.SportPreferences;

public final class SportPreferencesFactory {
  public static SportPreferences provide(LocalDataModule module, SharedPreferences sharedPreferences) {
    return module.provideSelectedSportManager(sharedPreferences);
  }
}
