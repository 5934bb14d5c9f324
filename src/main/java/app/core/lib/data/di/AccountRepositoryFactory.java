/*
 * Builds the AccountRepository by handing every dependency to RepositoryModule in one call,
 * unchanged and in the same order. It takes an already built GameRepository, so that repository is
 * made first; the module decides whether calls share one instance.
 */
package app.core.lib.data.di;

import app.analytics.logging.Logger;
import app.core.support.ApiResultProcessor;
import app.data.repository.AccountRepository;
import app.data.repository.GameRepository;
import app.db.realm.AppRealmProvider;
import app.di.RepositoryModule;
import app.network.ApiService;
import app.userdata.AccessTokenStore;
import app.userdata.UserPreferences;

public final class AccountRepositoryFactory {
  public static AccountRepository provide(RepositoryModule module, ApiService apiService, ApiResultProcessor apiResultProcessor, UserPreferences userPreferences, AppRealmProvider appRealmProvider, AccessTokenStore accessTokenStore, GameRepository gameRepository, Logger logger) {
    return module.provideAccountRepository(apiService, apiResultProcessor, userPreferences, appRealmProvider, accessTokenStore, gameRepository, logger);
  }
}
