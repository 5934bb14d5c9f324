/*
 * Static methods that each put one dependency, user preferences or the view-model factory, into a
 * DownloadProfileActivity field by plain assignment.
 */
package com.obrivio.fanblitz.view.ui.activity;

import app.friends.viewmodel.AppViewModelFactory;
import app.userdata.UserPreferences;

public final class DownloadProfileActivity_MembersInjector {
  public static void injectUserManager(DownloadProfileActivity instance, UserPreferences userPreferences) {
    instance.userManager = userPreferences;
  }

  public static void injectViewModelFactory(DownloadProfileActivity instance, AppViewModelFactory appViewModelFactory) {
    instance.viewModelFactory = appViewModelFactory;
  }
}
