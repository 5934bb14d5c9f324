/*
 * Runs a two-step friend deletion. selectFriend keeps the user and calls deleteFriendData. Then
 * finishDelete dispatches DeleteFriendTask, or deleteFriend passes the user to removeFriend. Only
 * one friend can be held at a time.
 */
package app.friends.action

import app.data.repository.FriendsRepository
import app.friend.task.DeleteFriendTask
import app.task.ActionDispatcher
import com.obrivio.fanblitz.service.model.UserModel

class FriendDeleteAction(private val friendsRepository: FriendsRepository) : FriendAction() {
	private var friend: UserModel? = null

	private fun clearFriend() {
		friend = null
	}

	/**
	 * Throws while a friend is still held. If findUser returns null, nothing is held, but
	 * deleteFriendData still runs.
	 */
	fun selectFriend(pendingFriendId: Int) {
		friend?.let {
			throw IllegalStateException("You must perform or abort previous friend action before starting a new one.")
		}

		friend = friendsRepository.findUser(pendingFriendId)
		friendsRepository.deleteFriendData(pendingFriendId)
	}

	/**
	 * With requireFriend false, a call made when no friend is selected does nothing instead of
	 * throwing.
	 */
	fun finishDelete(requireFriend: Boolean) {
		if (friend == null && requireFriend) {
			throw IllegalStateException("You cannot perform action without a friend to delete")
		}

		friend?.let {
			ActionDispatcher.getInstance().dispatch(DeleteFriendTask(it.id))
			clearFriend()
		}
	}

	fun deleteFriend() {
		friend?.let {
			friendsRepository.removeFriend(it)
			clearFriend()
		} ?: throw IllegalStateException("You cannot perform action without a friend to delete")
	}
}
