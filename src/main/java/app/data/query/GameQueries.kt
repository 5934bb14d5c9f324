package app.data.query

import com.obrivio.fanblitz.service.model.GameModel
import io.reactivex.Flowable
import io.realm.Realm
import io.realm.RealmResults
import java.util.Date

class GameQueries(private val uiRealm: Realm) : BaseResultsQuery(uiRealm) {

	/**
	 * Unpicked games of one sport up to endOfGameWeek, ordered by kickoff ascending.
	 */
	fun unpickedGamesFlowable(endOfGameWeek: Date, sportCode: String): Flowable<RealmResults<GameModel>> =
			uiFlowableResultsFromQuery(
					getAllFutureGamesHaveNotPickedWinnerForQuery(uiRealm, endOfGameWeek, sportCode), "kickoff"
			)

	/**
	 * Counts picked games of the sport with kickoff at or after startOfWeek, with no upper bound.
	 */
	fun countGamesBidSince(startOfWeek: Date, forSportCode: String): Long =
			getCountGamesBidSinceQuery(uiRealm, startOfWeek, forSportCode)

	/**
	 * Fetches the first unpicked game that is scheduled before any other unpicked game
	 * Returns null if all games have been picked
	 */
	fun getNextGameToPick(): GameModel? =
			getNextGameToPickQueryAnySport(uiRealm)

	/**
	 * Defaults to the UI realm. Pass another realm when calling from a different thread.
	 */
	fun getGameById(id: Int, realm: Realm = uiRealm): GameModel? =
			realm.where(GameModel::class.java).equalTo("id", id).findFirst()

	/**
	 * Game week of the sport's game with the highest id, or null if the sport has no games.
	 */
	fun getLastGameWeekAvailable(sportCode: String): String? =
			getLastGameWeekAvailableQuery(uiRealm, sportCode)
}
