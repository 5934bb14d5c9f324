/*
 * Gets the app Logger from AppModule; create defers the call to get(), the form
 * ActivityLogInterceptorFactory takes.
 */
package app.core.lib.data.di;

import app.analytics.logging.Logger;
import app.di.AppModule;
import javax.inject.Provider;

public final class LoggerFactory {
  public static Provider<Logger> create(AppModule module) {
    return () -> provide(module);
  }

  public static Logger provide(AppModule module) {
    return module.provideAppLogger();
  }
}
