/*
 * Turns a Realm query into an RxJava Flowable for UI code: the query runs asynchronously, is
 * sorted only when a field is given, and emits only after loading.
 */
package app.data.query

import app.core.support.MainThreadChecker
import io.reactivex.Flowable
import io.reactivex.functions.Predicate
import io.realm.RealmModel
import io.realm.RealmQuery
import io.realm.RealmResults
import io.realm.Realm
import io.realm.Sort

abstract class BaseResultsQuery(uiRealm: Realm) {

	fun <T : RealmModel> uiFlowableResultsFromQuery(
			query: RealmQuery<T>, sortBy: String? = null, sortOrder: Sort = Sort.ASCENDING
	): Flowable<RealmResults<T>> {
		MainThreadChecker.assertOnUiThread()

		val realmResults = if (sortBy != null) {
			query.sort(sortBy, sortOrder)
			query.findAllAsync()
		} else {
			query.findAllAsync()
		}
		// findAllAsync returns results before they have loaded, so the filter drops those
		// emissions and lets each later loaded update through.
		return realmResults.asFlowable().filter(LoadedResultsFilter)
	}

	// only passes results that have finished loading
	private object LoadedResultsFilter : Predicate<RealmResults<*>> {
		override fun test(it: RealmResults<*>) = it.isLoaded
	}
}
