/*
 * Gets the EventBus from AppModule; create wraps provide so the call waits until get().
 */
package app.core.lib.data.di;

import app.di.AppModule;
import javax.inject.Provider;
import org.greenrobot.eventbus.EventBus;

public final class EventBusFactory {
  public static Provider<EventBus> create(AppModule module) {
    return () -> provide(module);
  }

  public static EventBus provide(AppModule module) {
    return module.provideEventBus();
  }
}
