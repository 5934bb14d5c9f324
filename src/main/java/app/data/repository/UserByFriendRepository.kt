/*
 * Keeps a Realm cache of users looked up by friend code and refreshes it from the API through
 * BaseRepository's cache and remote hooks. observeCache queries the lazily opened shared Realm and
 * delivers results on the main thread. fetchRemote asks the service for one friend and maps the
 * processed response to a Result. saveToCache writes a user through a separately opened Realm.
 * Subscriptions are pooled in disposables so release() can drop them before it closes the shared
 * Realm.
 */
package app.data.repository

import app.network.ApiService
import app.db.realm.AppRealmProvider
import app.data.query.QueryFactory
import app.core.support.ApiResultProcessor
import app.core.repository.BaseRepository
import app.core.cache.CachePolicy
import com.obrivio.fanblitz.service.model.UserModel
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.realm.Realm
import io.realm.RealmResults

open class UserByFriendRepository (
        private val service: ApiService,
        private val responseProcessor: ApiResultProcessor,
        private val realmManager: AppRealmProvider,
        private val queryFactory: QueryFactory
) : BaseRepository<RealmResults<UserModel>, UserByFriendRepository.UserRequirements, UserModel>() {

    /**
     * Inputs for one lookup; friendCode is lateinit, so reading it before it is set throws
     * UninitializedPropertyAccessException.
     */
    class UserRequirements : BaseRepository.Requirements {
        override lateinit var description: String
        lateinit var friendCode: String
    }

    /**
     * Opened on first access, on whichever thread first touches it; if release() is the first
     * caller, the Realm is opened and then closed at once.
     */
    private val uiRealm: Realm by lazy { realmManager.openRealm() }

    private val disposables = CompositeDisposable()

    override fun release() {
        // Disposes every pending cache query before closing the Realm those queries read from.
        disposables.clear()

        uiRealm.close()
    }

    override val cachePolicy: CachePolicy = CachePolicy(10, CachePolicy.TimeUnit.MINUTES)

    override fun isCacheEmpty(cache: RealmResults<UserModel>, requirements: UserRequirements): Boolean {
        return cache.isEmpty()
    }

    override fun observeCache(requirements: UserRequirements): Observable<RealmResults<UserModel>> {
        return Observable.create<RealmResults<UserModel>> { observer ->
            // Emits the cached users on the main thread; the subscription is kept in disposables
            // until the emitter or release() disposes it
            val disposable = queryFactory.createUserQueries(uiRealm)
                    .findUsersByFriendCode(requirements.friendCode)
                    .toObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { observer.onNext(it) }
            disposables.add(disposable)
            observer.setCancellable { disposables.remove(disposable) }
        }
    }

    override fun saveToCache(cache: UserModel, requirements: UserRequirements) {
        // Uses its own Realm, closed after the write, so it does not depend on the thread uiRealm
        // was opened on; copyToRealmOrUpdate replaces a stored user with the same primary key
        // instead of failing.
        val realm = realmManager.openRealm()
        realm.executeTransaction {
            realm.copyToRealmOrUpdate(cache)
        }
        realm.close()
    }

    override fun fetchRemote(requirements: UserRequirements): Single<BaseRepository.Result<UserModel>> {
        // The friendCode requirement is what getFriendByCode looks up.
        return service.getFriendByCode(requirements.friendCode)
                .map { result ->
                    responseProcessor.processResult(result).let {
                        // A response with no error must carry a GetFriendResponseVo body.
                        // Otherwise, a null body or null
                        // error throws NullPointerException.
                        when (it.hasError()) {
                            true -> BaseRepository.Result.error(it.error!!)
                            false -> BaseRepository.Result.success(it.body!!.friend)
                        }
                    }
                }
    }
}
