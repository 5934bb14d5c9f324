/*
 * Sets a FriendsOverviewFragment's logger, contact source and remote config by direct field
 * writes, one static method each. The ContactSource lands in the field named contactsManager.
 */
package com.obrivio.fanblitz.view.ui.friends;

import app.analytics.logging.Logger;
import app.remoteconfig.RemoteConfig;
import app.userdata.ContactSource;

public final class FriendsOverviewFragment_MembersInjector {
  public static void injectLogger(FriendsOverviewFragment instance, Logger logger) {
    instance.logger = logger;
  }

  public static void injectContactsManager(FriendsOverviewFragment instance, ContactSource contactSource) {
    instance.contactsManager = contactSource;
  }

  public static void injectRemoteConfig(FriendsOverviewFragment instance, RemoteConfig remoteConfig) {
    instance.remoteConfig = remoteConfig;
  }
}
