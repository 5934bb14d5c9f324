/*
 * Exposes user-related Realm queries as UI-thread Flowables: each method builds its query with a
 * helper function and passes it on unsorted, so results keep the query's own order and arrive once
 * loaded.
 */
package app.data.query

import com.obrivio.fanblitz.service.model.InviteUserModel
import com.obrivio.fanblitz.service.model.LoggedInUserModel
import com.obrivio.fanblitz.service.model.UserModel
import io.reactivex.Flowable
import io.realm.Realm
import io.realm.RealmResults

class UserQueries(private val uiRealm: Realm) : BaseResultsQuery(uiRealm) {

	/**
	 * Emits a RealmResults list rather than a single user, so callers pick the element themselves.
	 */
	fun getLoggedInUser(loggedInUserId: Int): Flowable<RealmResults<LoggedInUserModel>> =
		uiFlowableResultsFromQuery(getLoggedInUserById(uiRealm, loggedInUserId))

	fun suggestedUsers(): Flowable<RealmResults<UserModel>> =
			uiFlowableResultsFromQuery(getAllSuggestedFriends(uiRealm))

	/**
	 * The code goes straight to getUserByFriendCode, and the stream emits again whenever the
	 * matching stored users change.
	 */
	fun findUsersByFriendCode(code: String): Flowable<RealmResults<UserModel>> =
			uiFlowableResultsFromQuery(getUserByFriendCode(uiRealm, code))

	/**
	 * Arguments pass to getFriends in order: firstId, limit, myUserId.
	 */
	fun friends(
			firstId: Int, limit: Int, myUserId: Int
	): Flowable<RealmResults<UserModel>> =
			uiFlowableResultsFromQuery(getFriends(uiRealm, firstId, limit.toLong(), myUserId))

	/**
	 * firstId and limit pass straight to getFriendRequests.
	 */
	fun friendRequests(
			firstId: Int, limit: Int
	): Flowable<RealmResults<UserModel>> =
			uiFlowableResultsFromQuery(getFriendRequests(uiRealm, firstId, limit.toLong()))

	fun inviteUsers(): Flowable<RealmResults<InviteUserModel>> =
			uiFlowableResultsFromQuery(getAllInviteUsers(uiRealm))
}
