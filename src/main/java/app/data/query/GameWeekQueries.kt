/*
 * Answers game-week navigation for one sport by passing the stored uiRealm to extension queries:
 * the neighbouring weeks, the counts on each side, and the latest week.
 */
package app.data.query

import io.realm.Realm

class GameWeekQueries(private val uiRealm: Realm) : BaseResultsQuery(uiRealm) {

	fun getGameWeekAfter(selectedSportCode: String, currentGameWeek: String): String? =
			getGameWeekAfterQuery(uiRealm, selectedSportCode, currentGameWeek)

	fun getGameWeekBefore(selectedSportCode: String, currentGameWeek: String): String? =
			getGameWeekBeforeQuery(uiRealm, selectedSportCode, currentGameWeek)

	fun countGameWeeksAfter(gameWeek: String, sportCode: String): Int =
			numGameWeeksAvailableAfterQuery(uiRealm, gameWeek, sportCode)

	fun countGameWeeksBefore(gameWeek: String, sportCode: String): Int =
			numGameWeeksAvailableBeforeQuery(uiRealm, gameWeek, sportCode)

	/**
	 * Returns a game_week label, the one with the highest id for this sport, or null when the
	 * sport has none.
	 */
	fun getCurrentGameWeekSport(currentlySelectedSport: String): String? =
			getLastAvailableGameWeekForSportQuery(uiRealm, currentlySelectedSport)
}
