/*
 * Builds the SuggestedFriendsRepository through RepositoryModule, with the same five inputs in the
 * same order as the friends and profile repositories. SuggestedFriendsViewModel takes two such
 * repositories, told apart only by position.
 */
package app.core.lib.data.di;

import app.core.support.ApiResultProcessor;
import app.data.query.QueryFactory;
import app.data.repository.SuggestedFriendsRepository;
import app.db.realm.AppRealmProvider;
import app.di.RepositoryModule;
import app.network.ApiService;
import app.userdata.UserPreferences;

public final class SuggestedFriendsRepositoryFactory {
  public static SuggestedFriendsRepository provide(RepositoryModule module, ApiService apiService, ApiResultProcessor apiResultProcessor, AppRealmProvider appRealmProvider, QueryFactory queryFactory, UserPreferences userPreferences) {
    return module.provideSuggestedFriendsRepository(apiService, apiResultProcessor, appRealmProvider, queryFactory, userPreferences);
  }
}
