package app.data.query

import com.obrivio.fanblitz.service.model.InviteUserModel
import com.obrivio.fanblitz.service.model.LoggedInUserModel
import com.obrivio.fanblitz.service.model.UserModel
import io.reactivex.Flowable
import io.realm.Realm
import io.realm.RealmResults

/**
 * Every method must be called on the UI thread. Each one emits only loaded results.
 */
class UserQueries(private val uiRealm: Realm) : BaseResultsQuery(uiRealm) {

	fun getLoggedInUser(loggedInUserId: Int): Flowable<RealmResults<LoggedInUserModel>> =
		uiFlowableResultsFromQuery(getLoggedInUserById(uiRealm, loggedInUserId))

	fun suggestedUsers(): Flowable<RealmResults<UserModel>> =
			uiFlowableResultsFromQuery(getAllSuggestedFriends(uiRealm))

	fun findUsersByFriendId(code: String): Flowable<RealmResults<UserModel>> =
			uiFlowableResultsFromQuery(getUserByFriendCode(uiRealm, code))

	/**
	 * Arguments pass to getFriends in order: firstId, lastId as the row limit, myUserId.
	 */
	fun getUsersWithScore(
			firstId: Int, lastId: Int, myUserId: Int
	): Flowable<RealmResults<UserModel>> =
			uiFlowableResultsFromQuery(getFriends(uiRealm, firstId, lastId.toLong(), myUserId))

	/**
	 * firstId and lastId (the row limit) pass straight to getFriendRequests.
	 */
	fun getUsersWithScoreSince(
			firstId: Int, lastId: Int
	): Flowable<RealmResults<UserModel>> =
			uiFlowableResultsFromQuery(getFriendRequests(uiRealm, firstId, lastId.toLong()))

	fun inviteUsers(): Flowable<RealmResults<InviteUserModel>> =
			uiFlowableResultsFromQuery(getAllInviteUsers(uiRealm))
}
