/*
 * Gives a lazy Retrofit provider: each get() resolves the token store, the three interceptors and
 * Gson from their providers and hands them to AppModule; ApiServiceFactory turns the result into
 * the ApiService. Nothing resolves when create runs, so failures surface only on get().
 */
package app.core.lib.data.di;

import app.di.AppModule;
import app.network.ActivityLogInterceptor;
import app.network.ConnectivityInterceptor;
import app.network.MissingDataResponseInterceptor;
import app.userdata.AccessTokenStore;
import com.google.gson.Gson;
import javax.inject.Provider;
import retrofit2.Retrofit;

public final class RetrofitFactory {
  public static Provider<Retrofit> create(AppModule module, Provider<AccessTokenStore> accessTokenStore, Provider<ConnectivityInterceptor> connectivityInterceptor, Provider<MissingDataResponseInterceptor> missingDataResponseInterceptor, Provider<ActivityLogInterceptor> activityLogInterceptor, Provider<Gson> gson) {
    return () -> module.provideRetrofit(accessTokenStore.get(), connectivityInterceptor.get(), missingDataResponseInterceptor.get(), activityLogInterceptor.get(), gson.get());
  }
}
