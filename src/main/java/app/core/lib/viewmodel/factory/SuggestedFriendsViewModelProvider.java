/*
 * Builds SuggestedFriendsViewModel through ViewModelFactoryModule, passing everything on in order.
 * Its two SuggestedFriendsRepository arguments share a type and differ only by position, so a swap
 * by a caller compiles unnoticed.
 */
package app.core.lib.viewmodel.factory;

import app.analytics.logging.Logger;
import app.data.repository.SuggestedFriendsRepository;
import app.friends.viewmodel.SuggestedFriendsViewModel;
import app.friends.viewmodel.factory.ViewModelFactoryModule;
import app.userdata.ContactSource;
import app.userdata.UserPreferences;

public final class SuggestedFriendsViewModelProvider {
  public static SuggestedFriendsViewModel provide(ViewModelFactoryModule module, SuggestedFriendsRepository suggestedFriendsRepository1, SuggestedFriendsRepository suggestedFriendsRepository2, UserPreferences userPreferences, ContactSource contactSource, Logger logger) {
    return module.provideSuggestedFriendsViewModel(suggestedFriendsRepository1, suggestedFriendsRepository2, userPreferences, contactSource, logger);
  }
}
