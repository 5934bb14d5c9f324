/*
 * Builds the FriendRequestAction through AppModule around the FriendsRepository it is given; each
 * call asks the module again.
 */
package app.core.lib.data.di;

import app.data.repository.FriendsRepository;
import app.di.AppModule;
import app.friends.action.FriendRequestAction;

public final class FriendRequestActionFactory {
  public static FriendRequestAction provide(AppModule module, FriendsRepository friendsRepository) {
    return module.provideFriendRequestAction(friendsRepository);
  }
}
