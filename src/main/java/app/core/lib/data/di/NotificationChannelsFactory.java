/*
 * Gets NotificationChannels from LocalDataModule, directly or lazily;
 * MissingDataInterceptorFactory takes the lazy form, so they are asked for with that interceptor.
 */
package app.core.lib.data.di;

import app.di.LocalDataModule;
import app.notifications.NotificationChannels;
import javax.inject.Provider;

public final class NotificationChannelsFactory {
  public static Provider<NotificationChannels> create(LocalDataModule module) {
    return () -> provide(module);
  }

  public static NotificationChannels provide(LocalDataModule module) {
    return module.provideNotificationChannelsManager();
  }
}
