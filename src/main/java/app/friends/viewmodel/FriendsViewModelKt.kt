package app.friends.viewmodel

/**
 * Releases the user repository and disposes both friends repositories; onCleared calls this.
 */
fun cleanupFriends(viewModel: FriendsViewModel) {
    viewModel.loggedInUserRepository.release()
    viewModel.friendsRepository.dispose()
    viewModel.friendRequestsRepository.dispose()
}
