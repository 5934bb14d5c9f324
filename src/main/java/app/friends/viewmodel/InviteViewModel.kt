/*
 * Sends friend invites by code through the ActionDispatcher, and releases its
 * UserByFriendRepository through cleanupInvite when the view model is cleared.
 */
package app.friends.viewmodel

import androidx.lifecycle.ViewModel
import app.analytics.logging.Logger
import app.data.repository.UserByFriendRepository
import app.friend.task.AcceptFriendByCodeTask
import app.task.ActionDispatcher
import app.userdata.UserPreferences

class InviteViewModel(
        val repository: UserByFriendRepository,
        logger: Logger,
        userManager: UserPreferences
) : ViewModel() {

    fun sendFriendInvite(friendCode: String) {
        // Nothing is returned, so the caller gets no outcome of the AcceptFriendByCodeTask from
        // this method.
        ActionDispatcher.getInstance().dispatch(
                AcceptFriendByCodeTask(
                        friendCode = friendCode
                )
        )
    }

    override fun onCleared() {
        cleanupInvite(this)
        super.onCleared()
    }
}
