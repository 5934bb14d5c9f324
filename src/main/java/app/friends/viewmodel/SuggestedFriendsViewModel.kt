package app.friends.viewmodel

import androidx.lifecycle.ViewModel
import app.analytics.logging.Logger
import app.core.support.AnalyticsEvent
import app.data.repository.SuggestedFriendsRepository
import app.friend.task.SendFriendRequestTask
import app.network.api.ApiResponse
import app.resource.Resource
import app.social.friends.FriendshipState
import app.task.ActionDispatcher
import app.userdata.ContactSource
import app.userdata.UserPreferences
import com.obrivio.fanblitz.service.model.UserModel
import com.obrivio.fanblitz.service.vo.SuggestedFriends
import com.obrivio.fanblitz.service.vo.response.MessageResponseVo
import g.a.m
import g.a.s
import io.reactivex.android.schedulers.AndroidSchedulers

class SuggestedFriendsViewModel(val suggestedFriendsRepository: SuggestedFriendsRepository, val inviteUsersRepository: SuggestedFriendsRepository, private val userManager: UserPreferences, private val contactsManager: ContactSource, private val appActivityLogger: Logger) : ViewModel() {

    fun requestSmsCode(phoneNumber: String): s<ApiResponse<MessageResponseVo>> = suggestedFriendsRepository.updatePhoneNumber(phoneNumber)

    fun submitConfirmCode(confirmCode: String): s<ApiResponse<MessageResponseVo>> = suggestedFriendsRepository.confirmUpdatePhoneNumber(confirmCode)

    fun observeInviteUsers(pull: Boolean): m<Resource<SuggestedFriends>> {
        // Loading starts only when a phone number is added and contacts permission is granted.
        // Otherwise the stream is still returned, so the caller sees whatever the repository
        // already holds and no new load starts.
        if (userManager.isPhoneNumberAdded() && contactsManager.hasContactsPermission()) {
            // Invite users and suggested friends use two separate repository instances, told apart
            // here only by the FriendshipState passed in.
            inviteUsersRepository.setRequirements(SuggestedFriendsRepository.Requirements(contactsManager, FriendshipState.INVITE, pull = pull))
        }
        return inviteUsersRepository.observe().a(AndroidSchedulers.mainThread())
    }

    fun observeSuggestedFriends(pull: Boolean): m<Resource<SuggestedFriends>> {
        if (userManager.isPhoneNumberAdded() && contactsManager.hasContactsPermission()) {
            suggestedFriendsRepository.setRequirements(SuggestedFriendsRepository.Requirements(contactsManager, FriendshipState.SUGGESTED, pull = pull))
        }
        return suggestedFriendsRepository.observe().a(AndroidSchedulers.mainThread())
    }

    /**
     * The friend is removed from the suggested list right after the request is dispatched. The
     * removal does not wait for the request's result.
     */
    fun addSuggestedFriend(suggestedFriend: UserModel) {
        appActivityLogger.onEvent(AnalyticsEvent.ADD_FRIEND_FROM_SUGGESTED_FRIENDS_LIST, null)
        ActionDispatcher.getInstance().dispatch(SendFriendRequestTask(suggestedFriend.friend_code))
        suggestedFriendsRepository.deleteSuggestedFriend(suggestedFriend)
    }

    /**
     * Both repositories are released before the base class clears, so no load outlives this view
     * model.
     */
    override fun onCleared() {
        cleanup()
        super.onCleared()
    }
}
