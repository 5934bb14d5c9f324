/*
 * Hands a LeaderboardBottomSheetDialogFragment its view-model factory through the fragment's
 * setter rather than by writing a field directly.
 */
package com.obrivio.fanblitz.view.ui.addfriend;

import app.friends.viewmodel.AppViewModelFactory;

public final class LeaderboardBottomSheetDialogFragment_MembersInjector {
  public static void injectViewModelFactory(LeaderboardBottomSheetDialogFragment instance, AppViewModelFactory appViewModelFactory) {
    instance.setViewModelFactory(appViewModelFactory);
  }
}
