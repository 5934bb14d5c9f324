/*
 * Fills six dependency fields of a MainFragment, one static method per field. Each is a bare
 * assignment without a null check, and since no two methods write the same field, they can run in
 * any order.
 */
package com.obrivio.fanblitz.view.ui.friends;

import app.analytics.logging.Logger;
import app.friends.viewmodel.AppViewModelFactory;
import app.remoteconfig.RemoteConfig;
import app.userdata.SportPreferences;
import app.userdata.UserPreferences;
import org.greenrobot.eventbus.EventBus;

public final class MainFragment_MembersInjector {
  public static void injectViewModelFactory(MainFragment instance, AppViewModelFactory appViewModelFactory) {
    instance.viewModelFactory = appViewModelFactory;
  }

  public static void injectEventBus(MainFragment instance, EventBus eventBus) {
    instance.eventBus = eventBus;
  }

  public static void injectUserManager(MainFragment instance, UserPreferences userPreferences) {
    instance.userManager = userPreferences;
  }

  /**
   * The SportPreferences is stored under the name selectedSportManager, just as the
   * UserPreferences above is stored under userManager.
   */
  public static void injectSelectedSportManager(MainFragment instance, SportPreferences sportPreferences) {
    instance.selectedSportManager = sportPreferences;
  }

  public static void injectLogger(MainFragment instance, Logger logger) {
    instance.logger = logger;
  }

  public static void injectRemoteConfig(MainFragment instance, RemoteConfig remoteConfig) {
    instance.remoteConfig = remoteConfig;
  }
}
