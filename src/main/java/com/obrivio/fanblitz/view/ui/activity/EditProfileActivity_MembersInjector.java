package com.obrivio.fanblitz.view.ui.activity;

import app.friends.viewmodel.AppViewModelFactory;
import app.userdata.UserPreferences;

public final class EditProfileActivity_MembersInjector {
  public static void injectSharedPrefs(EditProfileActivity instance, UserPreferences userPreferences) {
    instance.repository = userPreferences;
  }

  public static void injectViewModelFactory(EditProfileActivity instance, AppViewModelFactory appViewModelFactory) {
    instance.viewModelFactory = appViewModelFactory;
  }
}
