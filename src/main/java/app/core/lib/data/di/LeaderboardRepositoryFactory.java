/*
 * Builds the LeaderboardRepository through RepositoryModule; it takes SportPreferences but no
 * UserPreferences, unlike the friends and profile repositories. LeaderboardViewModel takes it
 * alongside GameRepository and UserProfileRepository.
 */
package app.core.lib.data.di;

import app.core.support.ApiResultProcessor;
import app.data.query.QueryFactory;
import app.data.repository.LeaderboardRepository;
import app.db.realm.AppRealmProvider;
import app.di.RepositoryModule;
import app.network.ApiService;
import app.userdata.SportPreferences;

public final class LeaderboardRepositoryFactory {
  public static LeaderboardRepository provide(RepositoryModule module, ApiService apiService, ApiResultProcessor apiResultProcessor, SportPreferences sportPreferences, QueryFactory queryFactory, AppRealmProvider appRealmProvider) {
    return module.provideLeaderboardRepository(apiService, apiResultProcessor, sportPreferences, queryFactory, appRealmProvider);
  }
}
