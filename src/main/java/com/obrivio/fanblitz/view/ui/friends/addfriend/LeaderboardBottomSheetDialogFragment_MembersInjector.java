package com.obrivio.fanblitz.view.ui.friends.addfriend;

import app.friends.viewmodel.AppViewModelFactory;
import com.obrivio.fanblitz.view.ui.addfriend.LeaderboardBottomSheetDialogFragment;

public final class LeaderboardBottomSheetDialogFragment_MembersInjector {
  public static void injectViewModelFactory(LeaderboardBottomSheetDialogFragment instance, AppViewModelFactory appViewModelFactory) {
    instance.setViewModelFactory(appViewModelFactory);
  }
}
