/*
 * Asks AppModule for RemoteConfig with no arguments; each call asks again and nothing is held
 * here.
 */
package app.core.lib.data.di;

import app.di.AppModule;
import app.remoteconfig.RemoteConfig;

/** Gives the RemoteConfig that GameRepository and the remoteConfig fields take. */
public final class RemoteConfigFactory {
  public static RemoteConfig provide(AppModule module) {
    return module.provideRemoteConfig();
  }
}
