/*
 * Runs a blocking query over all sports and keeps one row for each distinct code value.
 */
package app.data.query

import com.obrivio.fanblitz.service.model.SportModel
import io.realm.Realm
import io.realm.RealmResults

fun SportQueries.getAllAvailableSports(
		realm: Realm
): RealmResults<SportModel> = realm.where(SportModel::class.java)
		.distinct("code")
		.findAll()
