package app.core.lib.data.di;

import app.di.AppModule;
import app.jalnerex.JalneRex;

/** Gives the JalneRex remote config that GameRepository and the remoteConfig fields take. */
public final class RemoteConfigFactory {
  public static JalneRex provide(AppModule module) {
    return module.provideRemoteConfig();
  }
}
