/*
 * Releases both repositories held by the view model when it is cleared.
 */
package app.friends.viewmodel

fun SuggestedFriendsViewModel.cleanup() {
    this.suggestedFriendsRepository.release()
    this.inviteUsersRepository.release()
}
