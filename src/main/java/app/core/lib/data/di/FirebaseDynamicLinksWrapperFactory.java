/*
 * Gets the FirebaseLinksProvider that InviteLinkCache is built with, straight from AppModule.
 */
package app.core.lib.data.di;

import app.di.AppModule;
import app.storage.FirebaseLinksProvider;

public final class FirebaseDynamicLinksWrapperFactory {
  public static FirebaseLinksProvider provide(AppModule module) {
    return module.provideFirebaseDynamicLinksWrapper();
  }
}
