/*
 * Releases the invite view model's repository; InviteViewModel.onCleared calls it.
 */
package app.friends.viewmodel

fun cleanupInvite(viewModel: InviteViewModel) {
    viewModel.repository.release()
}
