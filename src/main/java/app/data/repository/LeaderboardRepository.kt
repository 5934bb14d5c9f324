/*
 * Supplies leaderboards per sport and game week to the BaseRepository pipeline. observeCache
 * streams stored rows from Realm on the main thread, fetchRemote calls the API and wraps the
 * processed response as a success or error Result, and saveToCache writes a response through
 * LeaderboardSaver on a fresh Realm. The game-week navigation helpers query the same lazily opened
 * uiRealm. Every observation registers its subscription in a shared CompositeDisposable. release()
 * clears those subscriptions and closes uiRealm, so it belongs last, after which uiRealm-based
 * calls should not be made.
 */
package app.data.repository

import app.core.support.ApiResultProcessor
import app.data.query.QueryFactory
import app.db.realm.AppRealmProvider
import app.network.ApiService
import app.userdata.SportPreferences
import app.core.repository.BaseRepository
import app.core.cache.CachePolicy
import com.obrivio.fanblitz.service.model.LeaderboardModel
import com.obrivio.fanblitz.service.vo.response.GetLeaderboardsResponseVo
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.realm.RealmResults

class LeaderboardRepository constructor(
    private val service: ApiService,
    private val responseProcessor: ApiResultProcessor,
    private val selectedSportManager: SportPreferences,
    private val queryFactory: QueryFactory,
    private val realmManager: AppRealmProvider
) : BaseRepository<RealmResults<LeaderboardModel>, LeaderboardRepository.LeaderboardRequirements, GetLeaderboardsResponseVo>() {

    /**
     * Cache lifetime of ten minutes, handed to BaseRepository through the overridden cachePolicy.
     */
    override val cachePolicy = CachePolicy(10, CachePolicy.TimeUnit.MINUTES)

    /**
     * Opened on first use, so the thread that touches it first owns it; Realm instances are
     * thread-confined, so later queries must come from that same thread.
     */
    private val uiRealm by lazy {
        realmManager.openRealm()
    }
    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * If nothing has used uiRealm yet, the close call opens it through the lazy delegate only to
     * close it again.
     */
    override fun release() {
        disposables.clear()
        uiRealm.close()
    }

    private fun countWeeksBefore(currentlyShownGameWeek: String, currentlySelectedSport: String): Int {
        val queries = queryFactory.createGameWeekQueries(uiRealm)
        return queries.countGameWeeksBefore(currentlyShownGameWeek, currentlySelectedSport)
    }

    private fun countWeeksAfter(currentlyShownGameWeek: String, currentlySelectedSport: String): Int {
        val queries = queryFactory.createGameWeekQueries(uiRealm)
        return queries.countGameWeeksAfter(currentlyShownGameWeek, currentlySelectedSport)
    }

    /**
     * True only when a sport is selected and at least one game week for it follows
     * currentlyShownGameWeek; a count of 0 after the shown week gives false.
     */
    fun isLaterThanCurrentWeek(currentlyShownGameWeek: String): Boolean {
        val s = selectedSportManager.selectedSportCode
        return s != null && countWeeksAfter(currentlyShownGameWeek, s) > 0
    }

    /**
     * Mirror of the check above, counting weeks before the shown one instead; no selected sport
     * gives false.
     */
    fun isEarlierThanCurrentWeek(currentlyShownGameWeek: String): Boolean {
        val s = selectedSportManager.selectedSportCode
        return s != null && countWeeksBefore(currentlyShownGameWeek, s) > 0
    }

    fun getCurrentGameWeek(currentlySelectedSport: String): String? {
        val queries = queryFactory.createGameWeekQueries(uiRealm)
        return queries.getCurrentGameWeekSport(currentlySelectedSport)
    }

    /**
     * The nullable result comes straight from the game-week queries, unchanged.
     */
    fun getPreviousGameWeek(selectedSportCode: String, currentGameWeek: String): String? {
        val queries = queryFactory.createGameWeekQueries(uiRealm)
        return queries.getGameWeekBefore(selectedSportCode, currentGameWeek)
    }

    fun getNextGameWeek(selectedSportCode: String, currentGameWeek: String): String? {
        val queries = queryFactory.createGameWeekQueries(uiRealm)
        return queries.getGameWeekAfter(selectedSportCode, currentGameWeek)
    }

    override fun observeCache(requirements: LeaderboardRequirements): Observable<RealmResults<LeaderboardModel>> {
        return Observable.create<RealmResults<LeaderboardModel>> { observer ->
            val queries = queryFactory.createLeaderboardQueries(uiRealm)
            // A null gameWeek is queried as an empty string rather than skipped.
            val disposable = queries.getLeaderboardsForGameWeek(requirements.gameWeek ?: "", requirements.sport)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LeaderboardConsumer(observer))
            // Tracked so release() stops delivery to this emitter; disposing the emitter stops it too.
            disposables.add(disposable)
            // When the downstream disposes, the subscription is removed from the set, and
            // CompositeDisposable.remove also disposes it, ending the Realm subscription.
            observer.setCancellable { disposables.remove(disposable) }
        }
    }

    /**
     * The !! operators rely on processResult setting error whenever hasError() is true and body
     * otherwise; a null there makes the map throw, and the Single reports it as an error.
     */
    public override fun fetchRemote(requirements: LeaderboardRequirements): Single<BaseRepository.Result<GetLeaderboardsResponseVo>> {
        return service.getLeaderboards(requirements.sport).map { result ->
            val processed = responseProcessor.processResult(result)
            if (processed.hasError()) {
                BaseRepository.Result.error<GetLeaderboardsResponseVo>(processed.error!!)
            } else {
                BaseRepository.Result.success(processed.body!!)
            }
        }
    }

    /**
     * Requirements are unused here; any row in the query's result counts as a cache hit.
     */
    override fun isCacheEmpty(cache: RealmResults<LeaderboardModel>, requirements: LeaderboardRequirements): Boolean {
        return cache.isEmpty()
    }

    override fun saveToCache(response: GetLeaderboardsResponseVo, requirements: LeaderboardRequirements) {
        val realm = realmManager.openRealm()
        // A separate Realm instead of uiRealm, so the write does not depend on uiRealm's owning
        // thread.
        realm.executeTransaction(LeaderboardSaver(realm, response))
        realm.close()
    }

    /**
     * gameWeek may be null; description shows it as (null) and observeCache queries it as an empty
     * string.
     */
    class LeaderboardRequirements(val sport: String, val gameWeek: String?) : BaseRepository.Requirements {
        override val description: String
            get() = "Get leaderboards for sport: $sport, game week: ${gameWeek ?: "(null)"}"

    }
}
