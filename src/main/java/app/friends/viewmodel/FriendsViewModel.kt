/*
 * Exposes friend and friend-request lists to the UI by driving two FriendsRepository instances,
 * one narrowed to FriendshipState.REQUEST and one to FriendshipState.FRIEND. Each observe method
 * sets its repository's requirements before returning that repository's stream on the main thread.
 * loadNextPage sends paging to the repository that matches the given state.
 * refreshFriendsAndRequests reloads both repositories, requests first, as one Completable.
 */
package app.friends.viewmodel

import androidx.lifecycle.ViewModel
import app.data.repository.FriendsRepository
import app.data.repository.InviteLinkCache
import app.data.repository.UserProfileRepository
import app.resource.Resource
import app.social.friends.FriendshipState
import com.obrivio.fanblitz.service.vo.FriendsCache
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FriendsViewModel(
        val loggedInUserRepository: UserProfileRepository,
        private val addFriendInviteCodeRepository: InviteLinkCache,
        val friendsRepository: FriendsRepository,
        val friendRequestsRepository: FriendsRepository
) : ViewModel() {

    /**
     * Custom getter, so every read calls getShortLink() again rather than keeping a value.
     */
    val inviteCode : String
        get() = addFriendInviteCodeRepository.getShortLink()

    fun refreshFriendsAndRequests(clearFriendsCache: Boolean): Completable {
        // concatWith subscribes to the friends refresh only after the request refresh completes,
        // and an error in the first ends the chain before the second starts; ignoreElements drops
        // the items, so callers see only completion or error.
        return friendRequestsRepository.refresh(forceClearCache = clearFriendsCache)
                .concatWith(friendsRepository.refresh(forceClearCache = clearFriendsCache))
                .ignoreElements()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    override fun onCleared() {
        cleanupFriends(this)
        super.onCleared()
    }

    fun observeFriendRequests(): Observable<Resource<FriendsCache>> {
        friendRequestsRepository.setRequirements(
                FriendsRepository.FriendsRequirements(
                        FriendshipState.REQUEST
                )
        )

       return friendRequestsRepository.observe().subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
    }

    fun observeFriends(): Observable<Resource<FriendsCache>> {
        friendsRepository.setRequirements(
                FriendsRepository.FriendsRequirements(
                        FriendshipState.FRIEND
                )
        )

        return friendsRepository.observe().subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
    }

    fun loadNextPage(friendType: FriendshipState) {
        // Only FRIEND and REQUEST have a repository here; any other state throws RuntimeException.
        when (friendType) {
            FriendshipState.FRIEND -> friendsRepository.moveToNextPage()
            FriendshipState.REQUEST -> friendRequestsRepository.moveToNextPage()
            else -> throw RuntimeException("we dont handle other cases")
        }
    }
}
