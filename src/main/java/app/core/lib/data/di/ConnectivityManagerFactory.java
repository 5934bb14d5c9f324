/*
 * Gives a provider that asks AppModule for the ConnectivityManager on every get(), not at
 * creation.
 */
package app.core.lib.data.di;

import android.net.ConnectivityManager;
import app.di.AppModule;
import javax.inject.Provider;

public final class ConnectivityManagerFactory {
  public static Provider<ConnectivityManager> create(AppModule module) {
    return () -> module.provideConnectivityManager();
  }
}
