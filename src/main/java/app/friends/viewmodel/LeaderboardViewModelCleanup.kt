/*
 * Releases the leaderboard repository, then the user repository; LeaderboardViewModel.onCleared
 * calls this.
 */
package app.friends.viewmodel

fun cleanupLeaderboard(viewModel: LeaderboardViewModel) {
    viewModel.repository.release()
    viewModel.userRepository.release()
}
