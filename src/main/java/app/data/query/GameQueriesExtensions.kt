/*
 * Wraps Realm queries over GameModel as extensions on GameQueries. Each one filters by the stored
 * field names picked_winner, kickoff, sport and id, so renaming a model field breaks these queries
 * only at run time. Some return a live RealmQuery for the caller to run; others run the query at
 * once and return a count, a game or a game week string.
 */
package app.data.query

import com.obrivio.fanblitz.service.model.GameModel
import io.realm.Realm
import io.realm.RealmQuery
import io.realm.Sort
import util.Clock
import util.DateOffsets
import util.DateUtils2
import java.util.Date

/**
 * notEqualTo(true) matches any picked_winner value other than true. Kickoff is bounded on both
 * sides.
 */
fun GameQueries.getAllFutureGamesHaveNotPickedWinnerForQuery(
		realm: Realm,
		endOfWeek: Date,
		sportCode: String
): RealmQuery<GameModel> =
		realm.where(GameModel::class.java)
				.notEqualTo("picked_winner", true)
				.greaterThan("kickoff", DateUtils2.minus(Clock.SystemClock.now(), DateOffsets.minutes(10)))
				.equalTo("sport", sportCode)
				.lessThanOrEqualTo("kickoff", endOfWeek)

/**
 * Counts picked games of one sport whose kickoff is at or after startOfWeek, with no upper bound.
 * Example: with startOfWeek on a Monday, picked games kicking off that Tuesday and the following
 * Tuesday both count. count() runs synchronously on the calling thread.
 */
fun GameQueries.getCountGamesBidSinceQuery(
		realm: Realm,
		startOfWeek: Date,
		forSportCode: String
): Long =
		realm.where(GameModel::class.java)
				.equalTo("picked_winner", true)
				.greaterThanOrEqualTo("kickoff", startOfWeek)
				.equalTo("sport", forSportCode)
				.count()

/**
 * Looks across all sports for the earliest-kickoff unpicked game. Returns null when every game is
 * picked.
 */
fun GameQueries.getNextGameToPickQueryAnySport(realm: Realm): GameModel? =
		realm.where(GameModel::class.java)
				.notEqualTo("picked_winner", true)
				.sort("kickoff", Sort.ASCENDING)
				.findAll()
				.firstOrNull()

/**
 * The highest id counts as the latest game. A sport with no games gives null.
 */
fun GameQueries.getLastGameWeekAvailableQuery(
		realm: Realm,
		sportCode: String
): String? =
		realm.where(GameModel::class.java)
				.equalTo("sport", sportCode)
				.sort("id", Sort.DESCENDING)
				.findFirst()
				?.game_week
