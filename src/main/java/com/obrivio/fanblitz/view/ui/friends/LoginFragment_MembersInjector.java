/*
 * Sets a LoginFragment's view-model factory, user preferences and logger by direct field writes,
 * one independent static method each. The UserPreferences lands in the field named userManager.
 */
package com.obrivio.fanblitz.view.ui.friends;

import app.analytics.logging.Logger;
import app.friends.viewmodel.AppViewModelFactory;
import app.userdata.UserPreferences;

public final class LoginFragment_MembersInjector {
  public static void injectViewModelFactory(LoginFragment instance, AppViewModelFactory appViewModelFactory) {
    instance.viewModelFactory = appViewModelFactory;
  }

  public static void injectUserManager(LoginFragment instance, UserPreferences userPreferences) {
    instance.userManager = userPreferences;
  }

  public static void injectLogger(LoginFragment instance, Logger logger) {
    instance.logger = logger;
  }
}
