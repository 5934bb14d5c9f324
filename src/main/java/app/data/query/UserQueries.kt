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

	fun getAllUsers(): Flowable<RealmResults<UserModel>> =
			uiFlowableResultsFromQuery(getAllSuggestedFriends(uiRealm))

	fun getUserByCode(code: String): Flowable<RealmResults<UserModel>> =
			uiFlowableResultsFromQuery(getUserByFriendCode(uiRealm, code))

	/**
	 * Arguments pass to getFriends unchanged, in the order minimumScore, countLimit, maximumScore.
	 */
	fun getUsersWithScore(
			minimumScore: Int, countLimit: Long, maximumScore: Int
	): Flowable<RealmResults<UserModel>> =
			uiFlowableResultsFromQuery(getFriends(uiRealm, minimumScore, countLimit, maximumScore))

	/**
	 * score and since pass straight to getFriendRequests.
	 */
	fun getUsersWithScoreSince(
			score: Int, since: Long
	): Flowable<RealmResults<UserModel>> =
			uiFlowableResultsFromQuery(getFriendRequests(uiRealm, score, since))

	fun getInviteUsers(): Flowable<RealmResults<InviteUserModel>> =
			uiFlowableResultsFromQuery(getAllInviteUsers(uiRealm))
}
