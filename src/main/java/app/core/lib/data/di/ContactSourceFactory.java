/*
 * Gets the ContactSource, which SuggestedFriendsViewModel takes, from LocalDataModule.
 */
package app.core.lib.data.di;

import app.di.LocalDataModule;
import app.userdata.ContactSource;

public final class ContactSourceFactory {
  public static ContactSource provide(LocalDataModule module) {
    return module.provideContactSource();
  }
}
