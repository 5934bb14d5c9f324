/*
 * Follows the same teardown pattern as cleanupFriends, for the two repositories a GamesViewModel
 * holds.
 */
package app.friends.viewmodel

/**
 * Releases the games and user repositories; onCleared calls this.
 */
fun cleanupGames(gamesViewModel: GamesViewModel) {
    gamesViewModel.gamesRepository.release()
    gamesViewModel.loggedInUserRepository.release()
}
