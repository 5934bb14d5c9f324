/*
 * Gives a provider whose every get() takes a Logger from its provider and asks AppModule for the
 * logging interceptor.
 */
package app.core.lib.data.di;

import app.analytics.logging.Logger;
import app.di.AppModule;
import app.network.ActivityLogInterceptor;
import javax.inject.Provider;

public final class ActivityLogInterceptorFactory {
  public static Provider<ActivityLogInterceptor> create(AppModule module, Provider<Logger> logger) {
    return () -> module.provideLoggingInterceptor(logger.get());
  }
}
