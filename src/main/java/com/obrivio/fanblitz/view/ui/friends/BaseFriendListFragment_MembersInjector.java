/*
 * Stores the five dependencies of a BaseFriendListFragment in its fields, one static method per
 * field. Each is a plain assignment with no check, and the calls may run in any order.
 */
package com.obrivio.fanblitz.view.ui.friends;

import app.analytics.logging.Logger;
import app.friends.action.FriendDeleteAction;
import app.friends.action.FriendRequestAction;
import app.friends.viewmodel.AppViewModelFactory;
import app.userdata.UserPreferences;

public final class BaseFriendListFragment_MembersInjector {
  /**
   * The field deleteFriendOrRequestDelayedAction receives a FriendDeleteAction, and
   * acceptFriendRequestAction below receives a FriendRequestAction.
   */
  public static void injectDeleteFriendOrRequestDelayedAction(BaseFriendListFragment instance, FriendDeleteAction friendDeleteAction) {
    instance.deleteFriendOrRequestDelayedAction = friendDeleteAction;
  }

  public static void injectAcceptFriendRequestAction(BaseFriendListFragment instance, FriendRequestAction friendRequestAction) {
    instance.acceptFriendRequestAction = friendRequestAction;
  }

  public static void injectViewModelFactory(BaseFriendListFragment instance, AppViewModelFactory appViewModelFactory) {
    instance.viewModelFactory = appViewModelFactory;
  }

  public static void injectUserManager(BaseFriendListFragment instance, UserPreferences userPreferences) {
    instance.userManager = userPreferences;
  }

  /**
   * The logger goes to appActivityLogger, which is also the field name that FriendsListFragment's
   * injector writes.
   */
  public static void injectAppActivityLogger(BaseFriendListFragment instance, Logger logger) {
    instance.appActivityLogger = logger;
  }
}
