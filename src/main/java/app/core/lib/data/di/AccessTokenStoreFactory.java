/*
 * Builds the AccessTokenStore from SharedPreferences through LocalDataModule; create defers both
 * steps until get(), so the preferences provider is only asked once a store is needed.
 */
package app.core.lib.data.di;

import android.content.SharedPreferences;
import app.di.LocalDataModule;
import app.userdata.AccessTokenStore;
import javax.inject.Provider;

public final class AccessTokenStoreFactory {
  public static Provider<AccessTokenStore> create(LocalDataModule module, Provider<SharedPreferences> sharedPreferences) {
    return () -> provide(module, sharedPreferences.get());
  }

  public static AccessTokenStore provide(LocalDataModule module, SharedPreferences sharedPreferences) {
    return module.provideUserCredsManager(sharedPreferences);
  }
}
