/*
 * Builds the UserProfileRepository through RepositoryModule from service, processor, Realm
 * provider, query factory and user preferences, the order FriendsRepositoryFactory uses. The
 * games, leaderboard and friends view models each take one; the module decides whether they share
 * it.
 */
package app.core.lib.data.di;

import app.core.support.ApiResultProcessor;
import app.data.query.QueryFactory;
import app.data.repository.UserProfileRepository;
import app.db.realm.AppRealmProvider;
import app.di.RepositoryModule;
import app.network.ApiService;
import app.userdata.UserPreferences;

/** Gives the UserProfileRepository that the view models take. */
public final class UserProfileRepositoryFactory {
  public static UserProfileRepository provide(RepositoryModule module, ApiService apiService, ApiResultProcessor apiResultProcessor, AppRealmProvider appRealmProvider, QueryFactory queryFactory, UserPreferences userPreferences) {
    return module.provideUserProfileRepository(apiService, apiResultProcessor, appRealmProvider, queryFactory, userPreferences);
  }
}
