/*
 * Serves the logged-in user's profile through the BaseRepository pipeline. observeCache streams
 * that user's stored rows from Realm on the main thread, fetchRemote requests the profile from the
 * API and wraps it as a Result, and saveToCache stores it through UserProfileSaver. The user id
 * comes from UserPreferences and must be set before observeCache or getFriendCount run. The
 * subscription set and the lazily opened uiRealm are shared state that release() tears down
 * together.
 */
package app.data.repository

import app.core.support.ApiResultProcessor
import app.core.support.MainThreadChecker
import app.data.query.QueryFactory
import app.data.query.getLoggedInUserById
import app.db.realm.AppRealmProvider
import app.network.ApiService
import app.userdata.UserPreferences
import app.core.repository.BaseRepository
import app.core.cache.CachePolicy
import com.obrivio.fanblitz.service.model.LoggedInUserModel
import com.obrivio.fanblitz.service.vo.response.GetCurrentlyLoggedInUserProfileResponseVo
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.realm.Realm
import io.realm.RealmResults

class UserProfileRepository constructor(
    private val service: ApiService,
    private val responseProcessor: ApiResultProcessor,
    private val realmManager: AppRealmProvider,
    private val queryFactory: QueryFactory,
    private val userManager: UserPreferences
) :
    BaseRepository<RealmResults<LoggedInUserModel>, UserProfileRepository.ProfileRequirements, GetCurrentlyLoggedInUserProfileResponseVo>() {

    override val cachePolicy = CachePolicy(10, CachePolicy.TimeUnit.MINUTES)

    /**
     * The assertion runs only on first access, pinning this thread-confined Realm to the UI
     * thread.
     */
    private val uiRealm by lazy {
        MainThreadChecker.assertOnUiThread()
        realmManager.openRealm()
    }

    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Called before any observation, this runs the UI-thread assertion and opens uiRealm only to
     * close it.
     */
    override fun release() {
        disposables.clear()
        uiRealm.close()
    }

    /**
     * Uses its own short-lived Realm, independent of uiRealm's thread, closed even when this
     * throws. Throws if no user id is set, the user isn't stored, or friends is null.
     */
    fun getFriendCount(): Int {
        val realm: Realm = realmManager.openRealm()
        var friendCount: Int
        try {
            val userQueries = queryFactory.createUserQueries(realm)
            val user = userQueries.getLoggedInUserById(realm, userManager.userId!!).findFirst()
            val friends = user!!.friends!!
            friendCount = friends.size
        } finally {
            realm.close()
        }
        return friendCount
    }

    override fun observeCache(requirements: ProfileRequirements): Observable<RealmResults<LoggedInUserModel>> {
        return Observable.create<RealmResults<LoggedInUserModel>> { observer ->
            val queries = queryFactory.createUserQueries(uiRealm)
            // A null userId makes !! throw inside the create block, which Observable.create
            // reports to the subscriber as onError.
            val disposable = queries.getLoggedInUser(userManager.userId!!)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(UserProfileConsumer(observer))
            disposables.add(disposable)
            // CompositeDisposable.remove also disposes the Realm subscription once the downstream
            // is disposed.
            observer.setCancellable { disposables.remove(disposable) }
        }
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Requirements are unused and the API call takes no arguments; a missing error or body after
     * processing makes the map throw.
     */
    public override fun fetchRemote(requirements: ProfileRequirements): Single<BaseRepository.Result<GetCurrentlyLoggedInUserProfileResponseVo>> {
        return service.getCurrentlyLoggedInUserProfile().map { result ->
            val processed = responseProcessor.processResult(result)
            if (processed.hasError()) {
                BaseRepository.Result.error<GetCurrentlyLoggedInUserProfileResponseVo>(processed.error!!)
            } else {
                BaseRepository.Result.success(processed.body!!)
            }
        }
    }

    override fun isCacheEmpty(
        cache: RealmResults<LoggedInUserModel>,
        requirements: ProfileRequirements
    ): Boolean {
        return cache.isEmpty()
    }

    override fun saveToCache(
        response: GetCurrentlyLoggedInUserProfileResponseVo,
        requirements: ProfileRequirements
    ) {
        // A separate Realm, so the write does not depend on uiRealm's owning thread.
        val realm = realmManager.openRealm()
        realm.executeTransaction(UserProfileSaver(response, realm))
        realm.close()
    }

    /**
     * Carries no fields, so every instance describes the same request.
     */
    class ProfileRequirements : BaseRepository.Requirements {
        override val description: String
            get() = "Get logged in user"
    }
}
