/*
 * Builds the AppVersionTracker on the given SharedPreferences through LocalDataModule, passing the
 * preferences on unchanged.
 */
package app.core.lib.data.di;

import android.content.SharedPreferences;
import app.di.LocalDataModule;
import app.userdata.AppVersionTracker;

public final class AppVersionTrackerFactory {
  public static AppVersionTracker provide(LocalDataModule module, SharedPreferences sharedPreferences) {
    return module.provideAppVersionTracker(sharedPreferences);
  }
}
