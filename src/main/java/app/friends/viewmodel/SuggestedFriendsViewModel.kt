/*
 * Backs the suggested-friends and invite screens with two SuggestedFriendsRepository instances:
 * the first serves FriendshipState.SUGGESTED and phone verification, the second
 * FriendshipState.INVITE. Each observe method sets new requirements on its repository only when a
 * phone number is added and contacts permission is granted. It then returns that repository's
 * stream with delivery moved to the main thread. Adding a friend logs, dispatches a request and
 * removes the user from the suggested list, and onCleared releases both repositories.
 */
package app.friends.viewmodel

import androidx.lifecycle.ViewModel
import app.analytics.logging.Logger
import app.core.repository.BaseRepository.Result
import app.core.support.AnalyticsEvent
import app.data.repository.SuggestedFriendsRepository
import app.friend.task.SendFriendRequestTask
import app.resource.Resource
import app.social.friends.FriendshipState
import app.task.ActionDispatcher
import app.userdata.ContactSource
import app.userdata.UserPreferences
import com.obrivio.fanblitz.service.model.UserModel
import com.obrivio.fanblitz.service.vo.SuggestedFriends
import com.obrivio.fanblitz.service.vo.response.MessageResponseVo
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

class SuggestedFriendsViewModel(val suggestedFriendsRepository: SuggestedFriendsRepository, val inviteUsersRepository: SuggestedFriendsRepository, private val userManager: UserPreferences, private val contactsManager: ContactSource, private val appActivityLogger: Logger) : ViewModel() {

    fun requestSmsCode(phoneNumber: String): Single<Result<MessageResponseVo>> = suggestedFriendsRepository.updatePhoneNumber(phoneNumber)

    fun submitConfirmCode(confirmCode: String): Single<Result<MessageResponseVo>> = suggestedFriendsRepository.confirmUpdatePhoneNumber(confirmCode)

    fun observeInviteUsers(pull: Boolean): Observable<Resource<SuggestedFriends>> {
        // If either check fails, the repository keeps whatever requirements it already had, and
        // its stream is still returned below.
        if (userManager.isPhoneNumberAdded && contactsManager.hasContactsPermission()) {
            // pull becomes shouldShuffle, so a pull of true asks for a reshuffled list.
            inviteUsersRepository.setRequirements(SuggestedFriendsRepository.Requirements(contactsManager, FriendshipState.INVITE, shouldShuffle = pull))
        }
        // observeOn changes only the thread that downstream subscribers run on, not where the
        // repository does its work.
        return inviteUsersRepository.observe().observeOn(AndroidSchedulers.mainThread())
    }

    fun observeSuggestedFriends(pull: Boolean): Observable<Resource<SuggestedFriends>> {
        if (userManager.isPhoneNumberAdded && contactsManager.hasContactsPermission()) {
            suggestedFriendsRepository.setRequirements(SuggestedFriendsRepository.Requirements(contactsManager, FriendshipState.SUGGESTED, shouldShuffle = pull))
        }
        return suggestedFriendsRepository.observe().observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Steps run in this order: log the event, queue the request on the shared dispatcher, then
     * remove the user locally.
     */
    fun addSuggestedFriend(suggestedFriend: UserModel) {
        appActivityLogger.onEvent(AnalyticsEvent.ADD_FRIEND_FROM_SUGGESTED_FRIENDS_LIST, null)
        ActionDispatcher.getInstance().dispatch(SendFriendRequestTask(suggestedFriend.friend_code))
        // The removal happens at once, without waiting for the dispatched task to finish or
        // succeed.
        suggestedFriendsRepository.deleteSuggestedFriend(suggestedFriend)
    }

    override fun onCleared() {
        // Repositories are released before the base class finishes clearing.
        cleanup()
        super.onCleared()
    }
}
