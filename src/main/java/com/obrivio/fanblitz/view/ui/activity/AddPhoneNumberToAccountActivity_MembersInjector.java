/*
 * Static methods that each write one dependency into a field of a given
 * AddPhoneNumberToAccountActivity.
 */
package com.obrivio.fanblitz.view.ui.activity;

import app.analytics.logging.Logger;
import app.friends.viewmodel.AppViewModelFactory;
import app.userdata.ContactSource;
import app.userdata.UserPreferences;

public final class AddPhoneNumberToAccountActivity_MembersInjector {
  /**
   * Each method only assigns. A null argument is stored as is, and a second call overwrites the
   * first. The methods are independent, so their order doesn't matter, but a field stays unset
   * until its method runs.
   */
  public static void injectContactsManager(AddPhoneNumberToAccountActivity instance, ContactSource contactSource) {
    instance.contactsManager = contactSource;
  }

  public static void injectUserManager(AddPhoneNumberToAccountActivity instance, UserPreferences userPreferences) {
    instance.userManager = userPreferences;
  }

  public static void injectViewModelFactory(AddPhoneNumberToAccountActivity instance, AppViewModelFactory appViewModelFactory) {
    instance.viewModelFactory = appViewModelFactory;
  }

  public static void injectAppActivityLogger(AddPhoneNumberToAccountActivity instance, Logger logger) {
    instance.appActivityLogger = logger;
  }
}
