/*
 * Declares one inject method per listed class, grouped as tasks, a messaging service, a worker,
 * activities, fragments and sheets, so an instance created elsewhere can have its members filled.
 * The implementation comes from AppComponent.create in MainApplication and is reached through
 * MainApplication.component. SyncRepositoriesWorker shows the required order: it calls
 * component.inject(this) first in doWork, because its lateinit fields throw if read before
 * injection.
 */
package com.obrivio.fanblitz.view.ui

import app.friend.task.AcceptFriendByCodeTask
import app.friend.task.AcceptFriendByIdTask
import app.friend.task.DeleteFriendTask
import app.friend.task.PickWinnerTask
import app.friend.task.SendFriendRequestTask
import com.obrivio.fanblitz.service.service.FanBlitzFirebaseMessagingService
import com.obrivio.fanblitz.service.work.SyncRepositoriesWorker
import com.obrivio.fanblitz.view.ui.activity.AddPhoneNumberToAccountActivity
import com.obrivio.fanblitz.view.ui.activity.DownloadProfileActivity
import com.obrivio.fanblitz.view.ui.activity.EditProfileActivity
import com.obrivio.fanblitz.view.ui.activity.FriendsListActivity
import com.obrivio.fanblitz.view.ui.activity.LaunchActivity
import com.obrivio.fanblitz.view.ui.activity.MainActivity
import com.obrivio.fanblitz.view.ui.addfriend.AddFriendShareSheet
import com.obrivio.fanblitz.view.ui.addfriend.LeaderboardBottomSheetDialogFragment
import com.obrivio.fanblitz.view.ui.friends.BaseFriendListFragment
import com.obrivio.fanblitz.view.ui.friends.FriendsListFragment
import com.obrivio.fanblitz.view.ui.friends.FriendsOverviewFragment
import com.obrivio.fanblitz.view.ui.friends.LoginFragment
import com.obrivio.fanblitz.view.ui.friends.MainFragment

/**
 * Overloads are chosen by the argument's static type at the call site, so each class must pass
 * itself typed as the class listed here to reach its own method.
 */
interface ApplicationComponent {

    // Task
    fun inject(acceptFriendByIdTask: AcceptFriendByIdTask)
    fun inject(acceptFriendByCodeTask: AcceptFriendByCodeTask)
    fun inject(deleteFriendTask: DeleteFriendTask)
    fun inject(pickWinnerTask: PickWinnerTask)
    fun inject(sendFriendRequestTask: SendFriendRequestTask)

    // Service
    fun inject(fanblitzFirebaseMessagingService: FanBlitzFirebaseMessagingService)

    // Worker
    fun inject(syncRepositoriesWorker: SyncRepositoriesWorker)

    // Activity
    fun inject(addPhoneNumberToAccountActivity: AddPhoneNumberToAccountActivity)
    fun inject(downloadProfileActivity: DownloadProfileActivity)
    fun inject(editProfileActivity: EditProfileActivity)
    fun inject(friendsListActivity: FriendsListActivity)
    fun inject(launchActivity: LaunchActivity)
    fun inject(mainActivity: MainActivity)

    // Fragment
    fun inject(baseFriendsListFragment: BaseFriendListFragment)
    /**
     * Declared beside the BaseFriendListFragment overload; a FriendsListFragment typed as itself
     * resolves to this method, not the base one.
     */
    fun inject(friendsListFragment: FriendsListFragment)
    fun inject(friendsOverviewFragment: FriendsOverviewFragment)
    fun inject(loginFragment: LoginFragment)
    fun inject(mainFragment: MainFragment)

    // UI
    fun inject(addFriendShareSheet: AddFriendShareSheet)
    fun inject(leaderboardBottomSheetDialogFragment: LeaderboardBottomSheetDialogFragment)
}
