/*
 * Forwards each leaderboard result set from a Realm query stream to an ObservableEmitter, so an
 * Observable.create block can relay a subscription's emissions.
 */
package app.data.repository

import com.obrivio.fanblitz.service.model.LeaderboardModel
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer
import io.realm.RealmResults

internal class LeaderboardConsumer(private val observer: ObservableEmitter<RealmResults<LeaderboardModel>>) : Consumer<RealmResults<LeaderboardModel>> {

    override fun accept(realmResults: RealmResults<LeaderboardModel>) {
        observer.onNext(realmResults)
    }
}
