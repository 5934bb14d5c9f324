package com.obrivio.fanblitz.view.ui.friends;

import app.analytics.logging.Logger;

/** The fragment has no logger of its own: this sets the one it inherits. */
public final class FriendsListFragment_MembersInjector {
  public static void injectAppActivityLogger(FriendsListFragment instance, Logger logger) {
    instance.appActivityLogger = logger;
  }
}
