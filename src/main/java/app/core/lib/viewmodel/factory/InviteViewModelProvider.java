/*
 * Builds InviteViewModel through the module's provideMainActivityViewModel from the user-by-friend
 * repository, the logger and user preferences, passed on in the order received.
 */
package app.core.lib.viewmodel.factory;

import app.analytics.logging.Logger;
import app.data.repository.UserByFriendRepository;
import app.friends.viewmodel.InviteViewModel;
import app.friends.viewmodel.factory.ViewModelFactoryModule;
import app.userdata.UserPreferences;

public final class InviteViewModelProvider {
  public static InviteViewModel provide(ViewModelFactoryModule module, UserByFriendRepository userByFriendRepository, Logger logger, UserPreferences userPreferences) {
    return module.provideMainActivityViewModel(userByFriendRepository, logger, userPreferences);
  }
}
