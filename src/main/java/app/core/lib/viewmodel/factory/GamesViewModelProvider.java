/*
 * Builds GamesViewModel by calling the module's provideMainFragmentViewModel, so view model and
 * module method carry different names. Arguments pass through unchanged, in order: games
 * repository, profile repository, sport preferences, invite link cache.
 */
package app.core.lib.viewmodel.factory;

import app.data.repository.GameRepository;
import app.data.repository.InviteLinkCache;
import app.data.repository.UserProfileRepository;
import app.friends.viewmodel.GamesViewModel;
import app.friends.viewmodel.factory.ViewModelFactoryModule;
import app.userdata.SportPreferences;

public final class GamesViewModelProvider {
  public static GamesViewModel provide(ViewModelFactoryModule module, GameRepository gameRepository, UserProfileRepository userProfileRepository, SportPreferences sportPreferences, InviteLinkCache inviteLinkCache) {
    return module.provideMainFragmentViewModel(gameRepository, userProfileRepository, sportPreferences, inviteLinkCache);
  }
}
