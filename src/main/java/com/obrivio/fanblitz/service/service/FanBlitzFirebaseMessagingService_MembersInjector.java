package com.obrivio.fanblitz.service.service;

import app.userdata.UserPreferences;

import dagger.MembersInjector;

/**
 * Keeps one UserPreferences and assigns that same object on every injectMembers call. The
 * component calls the static injectUserManager directly instead.
 */
public final class FanBlitzFirebaseMessagingService_MembersInjector
    implements MembersInjector<FanBlitzFirebaseMessagingService> {
  /**
   * This is the only member this injector sets.
   */
  @Override
  public void injectMembers(FanBlitzFirebaseMessagingService instance) {
    injectUserManager(instance, userPreferences);
  }

  private UserPreferences userPreferences;
  
  public FanBlitzFirebaseMessagingService_MembersInjector(UserPreferences userPreferences) {
    this.userPreferences = userPreferences;
  }

  public static void injectUserManager(FanBlitzFirebaseMessagingService instance, UserPreferences userManager) {
    instance.userManager = userManager;
  }
}
