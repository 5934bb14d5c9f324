/*
 * Creates each query class around a given Realm; every method is open, so a subclass can return
 * its own query objects.
 */
package app.data.query

import io.realm.Realm

open class QueryFactory {

	open fun createGameWeekQueries(realm: Realm) = GameWeekQueries(realm)

	open fun createGameQueries(realm: Realm) = GameQueries(realm)

	open fun createLeaderboardQueries(realm: Realm) = LeaderboardQueries(realm)

	open fun createSportQueries(realm: Realm) = SportQueries(realm)

	open fun createUserQueries(realm: Realm) = UserQueries(realm)
}
