/*
 * Holds one pending friend id through a two-step accept. sendRequest stores the id and calls
 * clearPending. Then finishRequest dispatches AcceptFriendByIdTask, or cancelRequest calls
 * markPending, and both clear the id.
 */
package app.friends.action

import app.data.repository.FriendsRepository
import app.friend.task.AcceptFriendByIdTask
import app.task.ActionDispatcher

class FriendRequestAction(private val friendsRepository: FriendsRepository) : FriendAction() {
	private var pendingFriendId: Int? = null

	private fun clearPendingFriend() {
		pendingFriendId = null
	}

	/**
	 * Throws while an id is still pending, so each request must be finished or cancelled before
	 * the next one starts.
	 */
	fun sendRequest(pendingFriend: Int) {
		pendingFriendId?.let {
			throw IllegalStateException("You must perform or abort previous friend action before starting a new one.")
		}

		pendingFriendId = pendingFriend
		friendsRepository.clearPending(pendingFriend)
	}

	/**
	 * With requireFriend false and nothing pending, this returns quietly without dispatching.
	 */
	fun finishRequest(requireFriend: Boolean) {
		if (pendingFriendId == null && requireFriend) {
			throw IllegalStateException("You cannot perform action without a friend")
		}

		pendingFriendId?.let {
			ActionDispatcher.getInstance().dispatch(AcceptFriendByIdTask(it))
			clearPendingFriend()
		}
	}

	fun cancelRequest() {
		// Throws when nothing is pending, so the let below runs whenever this line returns.
		pendingFriendId ?: throw IllegalStateException("You cannot perform action without a friend")

		pendingFriendId?.let {
			friendsRepository.markPending(it)
			clearPendingFriend()
		}
	}
}
