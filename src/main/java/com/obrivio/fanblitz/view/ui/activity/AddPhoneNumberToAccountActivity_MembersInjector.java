package com.obrivio.fanblitz.view.ui.activity;

import app.analytics.logging.Logger;
import app.friends.viewmodel.AppViewModelFactory;
import app.userdata.ContactSource;
import app.userdata.UserPreferences;

public final class AddPhoneNumberToAccountActivity_MembersInjector {
  public static void injectContactSource(AddPhoneNumberToAccountActivity instance, ContactSource contactSource) {
    instance.contactsManager = contactSource;
  }

  public static void injectSharedPrefs(AddPhoneNumberToAccountActivity instance, UserPreferences userPreferences) {
    instance.userManager = userPreferences;
  }

  public static void injectViewModelFactory(AddPhoneNumberToAccountActivity instance, AppViewModelFactory appViewModelFactory) {
    instance.viewModelFactory = appViewModelFactory;
  }

  public static void injectLogger(AddPhoneNumberToAccountActivity instance, Logger logger) {
    instance.appActivityLogger = logger;
  }
}
