/*
 * Streams one sport's leaderboard entries for a game week to the UI, highest user_score first,
 * through the shared async Flowable helper.
 */
package app.data.query

import com.obrivio.fanblitz.service.model.LeaderboardModel
import io.reactivex.Flowable
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort

class LeaderboardQueries(private val uiRealm: Realm) : BaseResultsQuery(uiRealm) {

	fun getLeaderboardsForGameWeek(
			gameWeek: String, sportCode: String
	): Flowable<RealmResults<LeaderboardModel>> =
			uiFlowableResultsFromQuery(
					getLeaderboardsForGameWeekQuery(uiRealm, gameWeek, sportCode),
					"user_score", Sort.DESCENDING
			)
}
