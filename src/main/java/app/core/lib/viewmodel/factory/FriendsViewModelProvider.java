/*
 * Builds FriendsViewModel through the module's provideFriendsListViewModel. The two
 * FriendsRepository arguments go on in the order received; sharing a type, a swap at the caller
 * still compiles and changes which position each fills.
 */
package app.core.lib.viewmodel.factory;

import app.data.repository.FriendsRepository;
import app.data.repository.InviteLinkCache;
import app.data.repository.UserProfileRepository;
import app.friends.viewmodel.FriendsViewModel;
import app.friends.viewmodel.factory.ViewModelFactoryModule;

public final class FriendsViewModelProvider {
  public static FriendsViewModel provide(ViewModelFactoryModule module, UserProfileRepository userProfileRepository, InviteLinkCache inviteLinkCache, FriendsRepository friendsRepository1, FriendsRepository friendsRepository2) {
    return module.provideFriendsListViewModel(userProfileRepository, inviteLinkCache, friendsRepository1, friendsRepository2);
  }
}
