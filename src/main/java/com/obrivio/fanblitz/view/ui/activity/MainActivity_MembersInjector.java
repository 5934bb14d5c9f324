/*
 * Fills a MainActivity's dependency fields: each static method takes the activity and one
 * dependency and stores it straight into the matching field, with no null check and no state of
 * its own. No two methods write the same field, so they can run in any order, but each field stays
 * null until its method has run.
 */
package com.obrivio.fanblitz.view.ui.activity;

import android.content.SharedPreferences;
import app.analytics.logging.Logger;
import app.db.realm.AppRealmProvider;
import app.friends.viewmodel.AppViewModelFactory;
import app.userdata.AccessTokenStore;
import app.userdata.AppVersionTracker;
import app.userdata.UserPreferences;
import org.greenrobot.eventbus.EventBus;

public final class MainActivity_MembersInjector {
  /**
   * The field names do not follow the types: userManager holds the UserPreferences,
   * userCredsManager holds the AccessTokenStore, and realmInstanceManager holds the
   * AppRealmProvider.
   */
  public static void injectUserManager(MainActivity instance, UserPreferences userPreferences) {
    instance.userManager = userPreferences;
  }

  public static void injectUserCredsManager(MainActivity instance, AccessTokenStore accessTokenStore) {
    instance.userCredsManager = accessTokenStore;
  }

  public static void injectEventBus(MainActivity instance, EventBus eventBus) {
    instance.eventBus = eventBus;
  }

  public static void injectSharedPrefs(MainActivity instance, SharedPreferences sharedPreferences) {
    instance.sharedPrefs = sharedPreferences;
  }

  public static void injectViewModelFactory(MainActivity instance, AppViewModelFactory appViewModelFactory) {
    instance.viewModelFactory = appViewModelFactory;
  }

  public static void injectLogger(MainActivity instance, Logger logger) {
    instance.logger = logger;
  }

  public static void injectRealmInstanceManager(MainActivity instance, AppRealmProvider appRealmProvider) {
    instance.realmInstanceManager = appRealmProvider;
  }

  public static void injectAppVersionTracker(MainActivity instance, AppVersionTracker appVersionTracker) {
    instance.appVersionTracker = appVersionTracker;
  }
}
