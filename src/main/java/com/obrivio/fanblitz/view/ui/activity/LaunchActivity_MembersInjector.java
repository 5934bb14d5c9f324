/*
 * Static methods that each write one dependency into a LaunchActivity field: user preferences, the
 * access-token store, SharedPreferences, notification channels and remote config. Each only
 * assigns, so the order of calls doesn't matter and a repeat call replaces the earlier value.
 */
package com.obrivio.fanblitz.view.ui.activity;

import android.content.SharedPreferences;
import app.remoteconfig.RemoteConfig;
import app.notifications.NotificationChannels;
import app.userdata.AccessTokenStore;
import app.userdata.UserPreferences;

public final class LaunchActivity_MembersInjector {
  public static void injectUserManager(LaunchActivity instance, UserPreferences userPreferences) {
    instance.userManager = userPreferences;
  }

  /**
   * The AccessTokenStore lands in the field named userCredsManager.
   */
  public static void injectUserCredsManager(LaunchActivity instance, AccessTokenStore accessTokenStore) {
    instance.userCredsManager = accessTokenStore;
  }

  /**
   * The activity receives the raw SharedPreferences in addition to the UserPreferences set above.
   */
  public static void injectSharedPrefs(LaunchActivity instance, SharedPreferences sharedPreferences) {
    instance.sharedPrefs = sharedPreferences;
  }

  public static void injectNotificationChannelsManager(LaunchActivity instance, NotificationChannels notificationChannels) {
    instance.notificationChannelsManager = notificationChannels;
  }

  public static void injectRemoteConfig(LaunchActivity instance, RemoteConfig remoteConfig) {
    instance.remoteConfig = remoteConfig;
  }
}
