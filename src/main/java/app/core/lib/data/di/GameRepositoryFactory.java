/*
 * Builds the GameRepository through RepositoryModule; it alone among the repositories takes
 * RemoteConfig, and its Realm provider comes before the processor. The login, games and
 * leaderboard view models and AccountRepository all take a GameRepository.
 */
package app.core.lib.data.di;

import app.core.support.ApiResultProcessor;
import app.data.query.QueryFactory;
import app.data.repository.GameRepository;
import app.db.realm.AppRealmProvider;
import app.di.RepositoryModule;
import app.remoteconfig.RemoteConfig;
import app.network.ApiService;
import app.userdata.SportPreferences;

public final class GameRepositoryFactory {
  public static GameRepository provide(RepositoryModule module, ApiService apiService, AppRealmProvider appRealmProvider, ApiResultProcessor apiResultProcessor, QueryFactory queryFactory, RemoteConfig remoteConfig, SportPreferences sportPreferences) {
    return module.provideGameRepository(apiService, appRealmProvider, apiResultProcessor, queryFactory, remoteConfig, sportPreferences);
  }
}
