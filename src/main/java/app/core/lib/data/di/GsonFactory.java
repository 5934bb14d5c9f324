/*
 * Gets the Gson that RetrofitFactory and JsonAdapterFactory take, from AppModule, directly or
 * lazily.
 */
package app.core.lib.data.di;

import app.di.AppModule;
import com.google.gson.Gson;
import javax.inject.Provider;

public final class GsonFactory {
  public static Provider<Gson> create(AppModule module) {
    return () -> provide(module);
  }

  public static Gson provide(AppModule module) {
    return module.provideGson();
  }
}
