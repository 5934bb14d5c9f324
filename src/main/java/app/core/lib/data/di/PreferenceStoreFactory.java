/*
 * Wraps SharedPreferences in a PreferenceStore through AppModule; InviteLinkCache takes both side
 * by side.
 */
package app.core.lib.data.di;

import android.content.SharedPreferences;
import app.di.AppModule;
import app.storage.PreferenceStore;

public final class PreferenceStoreFactory {
  public static PreferenceStore provide(AppModule module, SharedPreferences sharedPreferences) {
    return module.provideRxSharedPreferences(sharedPreferences);
  }
}
