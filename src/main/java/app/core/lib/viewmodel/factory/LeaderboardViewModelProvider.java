/*
 * Builds LeaderboardViewModel through ViewModelFactoryModule, passing its five inputs unchanged;
 * SportPreferences comes first here but third for the games view model. All five types differ, so
 * a misordered call does not compile.
 */
package app.core.lib.viewmodel.factory;

import app.data.repository.GameRepository;
import app.data.repository.InviteLinkCache;
import app.data.repository.LeaderboardRepository;
import app.data.repository.UserProfileRepository;
import app.friends.viewmodel.LeaderboardViewModel;
import app.friends.viewmodel.factory.ViewModelFactoryModule;
import app.userdata.SportPreferences;

public final class LeaderboardViewModelProvider {
  public static LeaderboardViewModel provide(ViewModelFactoryModule module, SportPreferences sportPreferences, LeaderboardRepository leaderboardRepository, GameRepository gameRepository, UserProfileRepository userProfileRepository, InviteLinkCache inviteLinkCache) {
    return module.provideLeaderboardViewModel(sportPreferences, leaderboardRepository, gameRepository, userProfileRepository, inviteLinkCache);
  }
}
