package com.obrivio.fanblitz.service.work;

import app.data.repository.InviteLinkCache;
import app.data.repository.SuggestedFriendsRepository;
import app.userdata.ContactSource;
import app.userdata.UserPreferences;

import dagger.MembersInjector;

/**
 * Holds the four dependencies given at construction and hands the same references to every worker
 * injected through this object.
 */
public final class SyncRepositoriesWorker_MembersInjector
    implements MembersInjector<SyncRepositoriesWorker> {
  /**
   * Each setter only assigns one field, so the order of these four calls has no effect.
   */
  @Override
  public void injectMembers(SyncRepositoriesWorker instance) {
    injectRepository(instance, suggestedFriendsRepository);
    injectSyncManager(instance, contactSource);
    injectGsonParser(instance, userPreferences);
    injectSyncCoordinator(instance, inviteLinkCache);
  }

  private SuggestedFriendsRepository suggestedFriendsRepository;
  private ContactSource contactSource;
  private UserPreferences userPreferences;
  private InviteLinkCache inviteLinkCache;
  
  /**
   * References are stored as given, with no null check. A null here reaches the worker's field
   * unchanged.
   */
  public SyncRepositoriesWorker_MembersInjector(SuggestedFriendsRepository suggestedFriendsRepository, ContactSource contactSource, UserPreferences userPreferences, InviteLinkCache inviteLinkCache) {
    this.suggestedFriendsRepository = suggestedFriendsRepository;
    this.contactSource = contactSource;
    this.userPreferences = userPreferences;
    this.inviteLinkCache = inviteLinkCache;
  }

  public static void injectRepository(
      SyncRepositoriesWorker instance, SuggestedFriendsRepository repository) {
    instance.suggestedFriendsRepository = repository;
  }

  public static void injectSyncManager(SyncRepositoriesWorker instance, ContactSource syncManager) {
    instance.contactsManager = syncManager;
  }

  public static void injectGsonParser(SyncRepositoriesWorker instance, UserPreferences gsonParser) {
    instance.userManager = gsonParser;
  }

  public static void injectSyncCoordinator(
      SyncRepositoriesWorker instance, InviteLinkCache syncCoordinator) {
    instance.addFriendInviteCodeRepository = syncCoordinator;
  }
}
