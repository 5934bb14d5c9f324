/*
 * Gives a provider that, on each get(), takes NotificationChannels from its provider and asks
 * AppModule for the missing-data response interceptor RetrofitFactory takes.
 */
package app.core.lib.data.di;

import app.di.AppModule;
import app.network.MissingDataResponseInterceptor;
import app.notifications.NotificationChannels;
import javax.inject.Provider;

public final class MissingDataInterceptorFactory {
  public static Provider<MissingDataResponseInterceptor> create(AppModule module, Provider<NotificationChannels> notificationChannels) {
    return () -> module.provideMissingDataResponseInterceptor(notificationChannels.get());
  }
}
