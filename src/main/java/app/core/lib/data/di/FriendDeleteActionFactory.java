/*
 * Builds the FriendDeleteAction through AppModule from a FriendsRepository passed on unchanged;
 * nothing is held here.
 */
package app.core.lib.data.di;

import app.data.repository.FriendsRepository;
import app.di.AppModule;
import app.friends.action.FriendDeleteAction;

public final class FriendDeleteActionFactory {
  public static FriendDeleteAction provide(AppModule module, FriendsRepository friendsRepository) {
    return module.provideFriendDeleteAction(friendsRepository);
  }
}
