/*
 * Lets a SyncRepositoriesWorker receive its four collaborators in two ways: from the values held
 * by an injector instance, or through the static setters. The constructor stores the four values,
 * and injectMembers passes them to the static setters. Those setters write straight into the
 * worker's fields, which must therefore be reachable from this package. The component skips the
 * instance path and calls the static setters itself, giving each one a freshly created value.
 */
package com.obrivio.fanblitz.service.work;

import app.data.repository.InviteLinkCache;
import app.data.repository.SuggestedFriendsRepository;
import app.userdata.ContactSource;
import app.userdata.UserPreferences;

import dagger.MembersInjector;

public final class SyncRepositoriesWorker_MembersInjector
    implements MembersInjector<SyncRepositoriesWorker> {
  /**
   * Runs on every call with the same four stored objects, so injecting two workers through one
   * injector makes them share those objects.
   */
  @Override
  public void injectMembers(SyncRepositoriesWorker instance) {
    injectSuggestedFriendsRepository(instance, suggestedFriendsRepository);
    injectContactsManager(instance, contactSource);
    injectUserManager(instance, userPreferences);
    injectAddFriendInviteCodeRepository(instance, inviteLinkCache);
  }

  private SuggestedFriendsRepository suggestedFriendsRepository;
  private ContactSource contactSource;
  private UserPreferences userPreferences;
  private InviteLinkCache inviteLinkCache;
  
  public SyncRepositoriesWorker_MembersInjector(SuggestedFriendsRepository suggestedFriendsRepository, ContactSource contactSource, UserPreferences userPreferences, InviteLinkCache inviteLinkCache) {
    this.suggestedFriendsRepository = suggestedFriendsRepository;
    this.contactSource = contactSource;
    this.userPreferences = userPreferences;
    this.inviteLinkCache = inviteLinkCache;
  }

  public static void injectSuggestedFriendsRepository(
      SyncRepositoriesWorker instance, SuggestedFriendsRepository suggestedFriendsRepository) {
    instance.suggestedFriendsRepository = suggestedFriendsRepository;
  }

  public static void injectContactsManager(SyncRepositoriesWorker instance, ContactSource contactsManager) {
    instance.contactsManager = contactsManager;
  }

  public static void injectUserManager(SyncRepositoriesWorker instance, UserPreferences userManager) {
    instance.userManager = userManager;
  }

  public static void injectAddFriendInviteCodeRepository(
      SyncRepositoriesWorker instance, InviteLinkCache addFriendInviteCodeRepository) {
    // The InviteLinkCache lands in the field named addFriendInviteCodeRepository; the parameter
    // and field names follow the setter, not the type.
    instance.addFriendInviteCodeRepository = addFriendInviteCodeRepository;
  }
}
