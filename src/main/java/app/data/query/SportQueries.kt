/*
 * Returns the stored sports, one per distinct code, from the UI Realm synchronously.
 */
package app.data.query

import com.obrivio.fanblitz.service.model.SportModel
import io.realm.Realm
import io.realm.RealmResults

class SportQueries(private val uiRealm: Realm) : BaseResultsQuery(uiRealm) {

	fun getAvailableSports(): RealmResults<SportModel> =
			getAllAvailableSports(uiRealm)
}
