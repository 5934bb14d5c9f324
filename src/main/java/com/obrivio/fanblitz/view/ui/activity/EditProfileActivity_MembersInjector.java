/*
 * Static methods that each put one dependency, user preferences or the view-model factory, into an
 * EditProfileActivity field by plain assignment.
 */
package com.obrivio.fanblitz.view.ui.activity;

import app.friends.viewmodel.AppViewModelFactory;
import app.userdata.UserPreferences;

public final class EditProfileActivity_MembersInjector {
  public static void injectUserManager(EditProfileActivity instance, UserPreferences userPreferences) {
    instance.userManager = userPreferences;
  }

  public static void injectViewModelFactory(EditProfileActivity instance, AppViewModelFactory appViewModelFactory) {
    instance.viewModelFactory = appViewModelFactory;
  }
}
