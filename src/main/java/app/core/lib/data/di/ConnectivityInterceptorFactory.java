/*
 * Gives a provider that, on each get(), takes a ConnectivityManager and the EventBus from their
 * providers and hands both to AppModule for the interceptor RetrofitFactory takes.
 */
package app.core.lib.data.di;

import android.net.ConnectivityManager;
import app.di.AppModule;
import app.network.ConnectivityInterceptor;
import javax.inject.Provider;
import org.greenrobot.eventbus.EventBus;

public final class ConnectivityInterceptorFactory {
  public static Provider<ConnectivityInterceptor> create(AppModule module, Provider<ConnectivityManager> connectivityManager, Provider<EventBus> eventBus) {
    return () -> module.provideDefaultErrorHandlerInterceptor(connectivityManager.get(), eventBus.get());
  }
}
