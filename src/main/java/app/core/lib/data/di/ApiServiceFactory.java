/*
 * Turns the configured Retrofit into the ApiService that repositories and tasks call, through
 * AppModule.
 */
package app.core.lib.data.di;

import app.di.AppModule;
import app.network.ApiService;
import retrofit2.Retrofit;

public final class ApiServiceFactory {
  public static ApiService provide(AppModule module, Retrofit retrofit) {
    return module.provideFanBlitzService(retrofit);
  }
}
