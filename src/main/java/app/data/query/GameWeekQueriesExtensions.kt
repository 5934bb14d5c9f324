/*
 * Orders a sport's game weeks by id: most functions find the given week by sport and game_week
 * label, then query the same sport for larger or smaller ids.
 */
package app.data.query

import com.obrivio.fanblitz.service.model.GameWeekModel
import io.realm.Realm
import io.realm.Sort

/**
 * The week must exist for the sport, because findFirst()!! throws otherwise; the result is the
 * label with the next larger id, or null at the last week.
 */
fun GameWeekQueries.getGameWeekAfterQuery(
		realm: Realm,
		sportCode: String,
		gameWeek: String
): String? = realm.where(GameWeekModel::class.java)
		.equalTo("sport", sportCode)
		.equalTo("game_week", gameWeek)
		.findFirst()!!.let { currentlySelectedGameWeek ->
			val currentlySelectedGameWeekId = currentlySelectedGameWeek.id
			realm.where(GameWeekModel::class.java)
					.equalTo("sport", sportCode)
					.greaterThan("id", currentlySelectedGameWeekId)
					.sort("id", Sort.ASCENDING)
					.findAll()
					.firstOrNull()
					?.game_week
		}

/**
 * Mirrors the query above: the descending sort makes firstOrNull the nearest smaller id, so with
 * ids 3, 5 and 8 and week 5 it returns week 3's label.
 */
fun GameWeekQueries.getGameWeekBeforeQuery(
		realm: Realm,
		sportCode: String,
		gameWeek: String
): String? = realm.where(GameWeekModel::class.java)
		.equalTo("sport", sportCode)
		.equalTo("game_week", gameWeek)
		.findFirst()!!.let { selectedGameWeek ->
			val currentlySelectedGameWeekId = selectedGameWeek.id
			realm.where(GameWeekModel::class.java)
					.equalTo("sport", sportCode)
					.lessThan("id", currentlySelectedGameWeekId)
					.sort("id", Sort.DESCENDING)
					.findAll()
					.firstOrNull()
					?.game_week
		}

fun GameWeekQueries.numGameWeeksAvailableAfterQuery(
		realm: Realm, gameWeek: String, sportCode: String
): Int {
	// An unknown week falls back to id 1 instead of throwing, so the count then covers every week
	// of the sport with an id above 1.
	val id = realm.where(GameWeekModel::class.java)
			.equalTo("sport", sportCode)
			.equalTo("game_week", gameWeek)
			.findFirst()
			?.id ?: 1

	return realm.where(GameWeekModel::class.java)
			.equalTo("sport", sportCode)
			.greaterThan("id", id)
			.count()
			.toInt()
}

fun GameWeekQueries.numGameWeeksAvailableBeforeQuery(
		realm: Realm, gameWeek: String, sportCode: String
): Int {
	// Uses the same fallback; with ids 3, 5 and 8 and week 5, this count and the one above are
	// both 1.
	val id = realm.where(GameWeekModel::class.java)
			.equalTo("sport", sportCode)
			.equalTo("game_week", gameWeek)
			.findFirst()
			?.id ?: 1

	return realm.where(GameWeekModel::class.java)
			.equalTo("sport", sportCode)
			.lessThan("id", id)
			.count()
			.toInt()
}

fun GameWeekQueries.getLastAvailableGameWeekForSportQuery(realm: Realm, sportCode: String): String? =
		realm.where(GameWeekModel::class.java)
				.equalTo("sport", sportCode)
				.sort("id", Sort.DESCENDING)
				.findAll()
				.firstOrNull()
				?.game_week
