/*
 * Forwards each logged-in-user result set from a Realm query stream to an ObservableEmitter, so an
 * Observable.create block can relay a subscription's emissions.
 */
package app.data.repository

import com.obrivio.fanblitz.service.model.LoggedInUserModel
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer
import io.realm.RealmResults

internal class UserProfileConsumer(private val observer: ObservableEmitter<RealmResults<LoggedInUserModel>>) : Consumer<RealmResults<LoggedInUserModel>> {

    override fun accept(realmResults: RealmResults<LoggedInUserModel>) {
        observer.onNext(realmResults)
    }
}
