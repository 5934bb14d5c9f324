/*
 * Keeps the signed-in user's friends and friend requests in a local Realm database in step with
 * the server, paging by user id. fetchRemote loads one page from ApiService for the requested
 * FriendshipState and sets pending flags on it. saveToCache merges that page into Realm and drops
 * stale rows in the id range it covers. observeCache streams live query results on the main thread
 * as FriendsCache values and records the page's last id, which moveToNextPage needs before it can
 * build the next page's requirements. One-off reads and writes each open and close their own
 * realm, while observeCache shares the lazily opened uiRealm until release().
 */
package app.data.repository

import app.network.ApiService
import app.db.realm.AppRealmProvider
import app.data.query.QueryFactory
import app.data.query.getFriendRequestsRange
import app.data.query.getFriendsRange
import app.data.query.getUserById
import app.data.query.getUserCopy
import app.data.query.leaderboardEntriesForUserQuery
import app.social.friends.FriendshipState
import app.core.support.ApiResultProcessor
import app.userdata.UserPreferences
import app.core.cache.CachePolicy
import app.core.repository.BaseRepository
import com.obrivio.fanblitz.service.model.UserModel
import com.obrivio.fanblitz.service.vo.FriendsCache
import com.obrivio.fanblitz.service.vo.response.GetFriendsResponseVo
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.realm.Realm
import io.realm.RealmResults

class FriendsRepository(
    private val service: ApiService,
    private val responseProcessor: ApiResultProcessor,
    private val realmManager: AppRealmProvider,
    private val queryFactory: QueryFactory,
    private val userManager: UserPreferences,
    ) : BaseRepository<FriendsCache, FriendsRepository.FriendsRequirements, GetFriendsResponseVo>() {

    override val cachePolicy = CachePolicy(2, CachePolicy.TimeUnit.DAYS)
    /**
     * This is opened on first use by observeCache and closed only in release().
     */
    private val uiRealm: Realm by lazy { realmManager.openRealm() }
    /**
     * Holds every observeCache subscription so that release() can stop them all at once.
     */
    private val disposables = CompositeDisposable()

    /**
     * The realm is closed before the return, so the returned model is read after its realm has
     * closed.
     */
    fun findUser(id: Int): UserModel? {
        val realm = realmManager.openRealm()
        val userQueries = queryFactory.createUserQueries(realm)
        val result = getUserCopy(userQueries, realm, id)
        realm.close()
        return result
    }

    override fun release() {
        disposables.clear()
        // If nothing has touched uiRealm yet, this line is its first use and opens it before
        // closing it.
        uiRealm.close()
    }

    fun moveToNextPage() {
        val currentReqs = currentRequirements()
        // The safe call also covers having no requirements, and Kotlin smart-casts currentReqs to
        // non-null below this check.
        if (currentReqs?.lastId == null) {
            throw RuntimeException("Cannot go to next without having next id.")
        }

        // Only the type carries over, so lastId starts out null again until observeCache fills it
        // in for the new page.
        val newReqs = FriendsRequirements(currentReqs.type)
        newReqs.firstId = currentReqs.lastId
        // The level goes up by one per page, and description reports it.
        newReqs.level = currentReqs.level + 1
        setRequirements(newReqs)
    }

    override fun observeCache(requirements: FriendsRequirements): Observable<FriendsCache> {
        return Observable.create { emitter ->
            val friendObservable = when (requirements.type) {
                FriendshipState.FRIEND -> {
                    val userQueries = queryFactory.createUserQueries(uiRealm)
                    // firstId is fixed at 0, so the query always starts from the lowest id and
                    // reads up to rowLimit() rows, whatever the requirements' own firstId is.
                    userQueries.friends(
                        firstId = 0,
                        limit = requirements.rowLimit(),
                        myUserId = userManager.userId!!
                    ).toObservable()
                }
                FriendshipState.REQUEST -> {
                    queryFactory.createUserQueries(uiRealm).friendRequests(
                        firstId = 0,
                        limit = requirements.rowLimit()
                    ).toObservable()
                }
                else -> throw RuntimeException("I do not handle this case")
            }
            // Realm results are confined to the thread of their realm, and the main thread is
            // where uiRealm is used here.
            val disposable = friendObservable.observeOn(AndroidSchedulers.mainThread()).subscribe { users: RealmResults<UserModel> ->
                val reqs: FriendsRequirements = requirements
                reqs.setPage(users.firstOrNull()?.id)
                reqs.lastId = users.lastOrNull()?.id
                // The page counts as full only at the size threshold. For example, if
                // rowLimit() gives 100, then 100 users means more may follow and 99 means none
                // do.
                val hasMoreResults = users.isNotEmpty() && users.size >= requirements.rowLimit()
                emitter.onNext(FriendsCache(users, hasMoreResults))
            }
            disposables += disposable
            // CompositeDisposable.remove also disposes the subscription, so unsubscribing stops
            // the Realm listener.
            emitter.setCancellable { disposables.remove(disposable) }
        }
    }

    fun markPending(friendLocalId: Int) {
        val realm = realmManager.openRealm()
        realm.executeTransaction {
            // If no user has that id, nothing changes and the transaction still commits.
            getUserById(queryFactory.createUserQueries(realm), realm, friendLocalId).findFirst()?.pending = true
        }
        realm.close()
    }

    // Modifies GetFriendsResponseVo to mark the friends and requests with the correct pending flags
    override fun fetchRemote(requirements: FriendsRequirements): Single<BaseRepository.Result<GetFriendsResponseVo>> {
        return when (requirements.type) {
            // A null firstId means the first page, and it is sent to the server as 0.
            FriendshipState.FRIEND -> service.getFriends(requirements.firstId ?: 0)
            FriendshipState.REQUEST -> service.getFriendRequests(requirements.firstId ?: 0)
            else -> throw RuntimeException("I do not handle this case")
        }.map { result ->
            val processedResult = responseProcessor.processResult(result)
            if (processedResult.hasError())
                // Errors are wrapped in Result instead of being thrown, so the Single still
                // succeeds.
                BaseRepository.Result.error(processedResult.error!!)
            else {
                val vo = processedResult.body!!
                // These flags are what saveToCache later writes over the cached rows.
                vo.requests?.forEach { it.pending = true}
                vo.friends?.forEach { it.pending = false }
                BaseRepository.Result.success(vo)
            }
        }
    }

    fun deleteFriendData(friendLocalId: Int) {
        val realm = realmManager.openRealm()
        // The user rows and their leaderboard entries are deleted in one transaction, so either
        // both are removed or neither is.
        realm.executeTransaction {
            queryFactory.createUserQueries(realm).let { queries ->
                getUserById(queries, realm, friendLocalId).findAll().forEach { it.deleteFromRealm() }
            }
            queryFactory.createLeaderboardQueries(realm).let { queries ->
                leaderboardEntriesForUserQuery(queries, realm, friendLocalId).findAll().forEach { it.deleteFromRealm() }
            }
        }
        realm.close()
    }

    /**
     * Only the friends list is checked, whatever the requirements type is.
     */
    override fun isCacheEmpty(cache: FriendsCache, requirements: FriendsRequirements): Boolean = cache.friends.isEmpty()

    override fun saveToCache(cache: GetFriendsResponseVo, requirements: FriendsRequirements) {
        val realm = realmManager.openRealm()
        realm.executeTransaction {
            val network = when(requirements.type) {
                // This throws if the response lacks the list for the requested type.
                FriendshipState.FRIEND -> cache.friends!!
                FriendshipState.REQUEST -> cache.requests!!
                else -> throw RuntimeException("I do not handle this case")
            }
            // An empty page changes nothing, and no cached row is deleted.
            if (network.isEmpty()) return@executeTransaction

            // The range sets which cached rows this page replaces. On the first level it starts at
            // 0, and on the last page it runs to Int.MAX_VALUE. For example, a middle page with
            // network ids 101 to 200 covers only 101 to 200. A single page that is both first and
            // last covers every id.
            val requestedRangeFirstId = if (requirements.isFirstLevel()) 0 else network.first().id
            val requestedRangeLastId = if (cache.isLastPage()) {
                Int.MAX_VALUE
            } else {
                network.last().id
            }

            val userQueries = queryFactory.createUserQueries(realm)
            val leaderboardQueries = queryFactory.createLeaderboardQueries(realm)

            val cached = when (requirements.type) {
                FriendshipState.FRIEND -> {
                    getFriendsRange(userQueries,
                        realm,
                        requestedRangeFirstId,
                        requestedRangeLastId,
                        userManager.userId!!)
                        .findAll()
                    .let { realm.copyFromRealm(it).toMutableList() }
                }
                FriendshipState.REQUEST -> {
                    getFriendRequestsRange(userQueries,
                        realm,
                        requestedRangeFirstId,
                        requestedRangeLastId)
                        .findAll()
                    .let { realm.copyFromRealm(it).toMutableList() }
                }
                else -> throw RuntimeException("I do not handle this case")
            }

            // Cached users that were not returned in the network result should be discarded
            network.forEach { networkUser ->
                val matchingIndex = cached.indexOfFirst { it.id == networkUser.id }
                // Both branches write the network user. A match is also taken out of cached, so
                // that only the rows the server no longer returns stay in the list.
                if (matchingIndex >= 0) {
                    realm.copyToRealmOrUpdate(networkUser)
                    cached.removeAt(matchingIndex)
                } else {
                    realm.copyToRealmOrUpdate(networkUser)
                }
            }

            // A stale user is deleted together with its leaderboard entries.
            cached.forEach { oldUser ->
                getUserById(userQueries, realm, oldUser.id).findFirst()?.deleteFromRealm()
                leaderboardEntriesForUserQuery(leaderboardQueries, realm, oldUser.id)
                .findAll()
                .deleteAllFromRealm()
            }
        }
        realm.close()
    }

    fun removeFriend(friendToDelete: UserModel) {
        val realm = realmManager.openRealm()
        realm.executeTransaction {
            // This inserts the passed model as it is, or overwrites the stored row that has the
            // same primary key.
            realm.copyToRealmOrUpdate(friendToDelete)
        }
        realm.close()
    }

    fun clearPending(friendLocalId: Int) {
        val realm = realmManager.openRealm()
        realm.executeTransaction {
            getUserById(queryFactory.createUserQueries(realm), realm, friendLocalId).findFirst()?.pending = false
        }
        realm.close()
    }

    /**
     * Each FriendsRequirements is built for one FriendshipState, and moveToNextPage keeps that
     * state from page to page.
     */
    class FriendsRequirements(val type: FriendshipState) : PagedRequirements(100) {
        /**
         * A null value means the first page.
         */
        var firstId: Int? = null // Value to pass to the endpoint
        /**
         * moveToNextPage throws while this is null.
         */
        var lastId: Int? = null // Value to check for if there is another page

        // Does not store anything
        fun setPage(page: Int?) {}

        override val description get() = "Get friends. Type: $type. Page number: $level"
    }
}
