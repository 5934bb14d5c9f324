/*
 * Keeps a FriendsViewModel's teardown outside the class, so any repository added to the view model
 * needs its release added here.
 */
package app.friends.viewmodel

/**
 * Releases the user repository and both friends repositories; onCleared calls this.
 */
fun cleanupFriends(viewModel: FriendsViewModel) {
    viewModel.loggedInUserRepository.release()
    viewModel.friendsRepository.release()
    viewModel.friendRequestsRepository.release()
}
