/*
 * Builds Realm queries that have not yet run, for leaderboard entries filtered by game week and
 * sport, or by the nested user id.
 */
package app.data.query

import com.obrivio.fanblitz.service.model.LeaderboardModel
import io.realm.Realm
import io.realm.RealmQuery

fun LeaderboardQueries.getLeaderboardsForGameWeekQuery(
		realm: Realm, gameWeek: String, sportCode: String
): RealmQuery<LeaderboardModel> = realm.where(LeaderboardModel::class.java)
		.equalTo("game_week", gameWeek)
		.equalTo("sport", sportCode)

fun leaderboardEntriesForUserQuery(
		queries: LeaderboardQueries, realm: Realm, userId: Int
): RealmQuery<LeaderboardModel> = realm.where(LeaderboardModel::class.java)
		.equalTo("user.id", userId)
