/*
 * Gathers six already built view models into one AppViewModelFactory through
 * ViewModelFactoryModule, so every view model provider must have run before this one. Arguments go
 * to createViewModelFactory in the order received; all six types differ, so a swap would not
 * compile.
 */
package app.core.lib.viewmodel.factory;

import app.friends.viewmodel.AppViewModelFactory;
import app.friends.viewmodel.FriendsViewModel;
import app.friends.viewmodel.GamesViewModel;
import app.friends.viewmodel.InviteViewModel;
import app.friends.viewmodel.LeaderboardViewModel;
import app.friends.viewmodel.LoginViewModel;
import app.friends.viewmodel.SuggestedFriendsViewModel;
import app.friends.viewmodel.factory.ViewModelFactoryModule;

public final class AppViewModelFactoryProvider {
  public static AppViewModelFactory provide(ViewModelFactoryModule module, LoginViewModel loginViewModel, GamesViewModel gamesViewModel, LeaderboardViewModel leaderboardViewModel, InviteViewModel inviteViewModel, FriendsViewModel friendsViewModel, SuggestedFriendsViewModel suggestedFriendsViewModel) {
    return module.createViewModelFactory(loginViewModel, gamesViewModel, leaderboardViewModel, inviteViewModel, friendsViewModel, suggestedFriendsViewModel);
  }
}
