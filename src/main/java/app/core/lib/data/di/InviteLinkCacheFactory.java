/*
 * Builds the InviteLinkCache through RepositoryModule from SharedPreferences, the PreferenceStore
 * built on that type, UserPreferences and the links provider. The games, leaderboard and friends
 * view models each take one.
 */
package app.core.lib.data.di;

import android.content.SharedPreferences;
import app.data.repository.InviteLinkCache;
import app.di.RepositoryModule;
import app.storage.FirebaseLinksProvider;
import app.storage.PreferenceStore;
import app.userdata.UserPreferences;

public final class InviteLinkCacheFactory {
  public static InviteLinkCache provide(RepositoryModule module, SharedPreferences sharedPreferences, PreferenceStore preferenceStore, UserPreferences userPreferences, FirebaseLinksProvider firebaseLinksProvider) {
    return module.provideInviteLinkCache(sharedPreferences, preferenceStore, userPreferences, firebaseLinksProvider);
  }
}
