package app.friends.viewmodel

/**
 * Closes the games repository and releases the user repository; onCleared calls this.
 */
fun cleanupGames(gamesViewModel: GamesViewModel) {
    gamesViewModel.gamesRepository.close()
    gamesViewModel.loggedInUserRepository.release()
}
