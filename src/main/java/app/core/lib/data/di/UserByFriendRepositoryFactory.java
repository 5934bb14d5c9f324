/*
 * Builds the UserByFriendRepository through RepositoryModule; unlike the friends, suggested and
 * profile repositories it takes no UserPreferences, only service, processor, Realm provider and
 * query factory, in that order.
 */
package app.core.lib.data.di;

import app.core.support.ApiResultProcessor;
import app.data.query.QueryFactory;
import app.data.repository.UserByFriendRepository;
import app.db.realm.AppRealmProvider;
import app.di.RepositoryModule;
import app.network.ApiService;

/** Gives the UserByFriendRepository that InviteViewModel takes. */
public final class UserByFriendRepositoryFactory {
  public static UserByFriendRepository provide(RepositoryModule module, ApiService apiService, ApiResultProcessor apiResultProcessor, AppRealmProvider appRealmProvider, QueryFactory queryFactory) {
    return module.provideUserByFriendRepository(apiService, apiResultProcessor, appRealmProvider, queryFactory);
  }
}
