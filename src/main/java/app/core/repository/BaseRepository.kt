/*
 * Ties three streams together: requirements holds what is shown, fetchState the latest fetch's
 * progress, and replacing cuts off observers of the previous requirements. A fetch publishes a
 * fetching state, then saves the response and records its time before publishing the outcome, so
 * observers see the fetched time set when the new state arrives. States are posted to the main
 * thread.
 */
package app.core.repository

import app.common.data.Repositories
import app.core.cache.CachePolicy
import app.resource.Resource
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.Date

/**
 * A repository whose data lives in a local cache (read by observeCache, written by saveToCache) and
 * is fetched from the server by fetchRemote. observe() emits the cache as a Resource and fetches
 * when the requirements were never fetched or their last fetch is older than cachePolicy allows;
 * refresh() fetches when asked to. Repositories keeps when each requirements' description was
 * last fetched.
 */
abstract class BaseRepository<CACHE : Any, REQ : BaseRepository.Requirements, RESP : Any> {

    /**
     * What to show and fetch. One fetch time is kept per description.
     */
    interface Requirements {
        val description: String
    }

    /**
     * A fetch's outcome: the response, or the error that stopped it.
     */
    class Result<T> private constructor(val value: T?, val error: Throwable?) {
        fun isError() = error != null

        companion object {
            fun <T> success(value: T) = Result(value, null)
            fun <T> error(processedError: Throwable) = Result<T>(null, processedError)
        }
    }

    /**
     * Defaults are idle; each publish replaces the whole state, so an error lasts only until the
     * next fetch starts.
     */
    private class FetchState(val isFetching: Boolean = false, val isFetched: Boolean = false, val error: Throwable? = null)

    /**
     * Replays the latest requirements to late observers; until setRequirements first runs, observe
     * emits nothing and refresh gives false.
     */
    private val requirements = BehaviorSubject.create<REQ>()
    private val fetchState = BehaviorSubject.createDefault(FetchState())
    /** Ends observe()'s emissions for the requirements being replaced, before the state is reset. */
    private val replacing = PublishSubject.create<Unit>()

    abstract val cachePolicy: CachePolicy
    protected abstract fun observeCache(requirements: REQ): Observable<CACHE>
    protected abstract fun fetchRemote(requirements: REQ): Single<Result<RESP>>
    protected abstract fun isCacheEmpty(cache: CACHE, requirements: REQ): Boolean
    protected abstract fun saveToCache(cache: RESP, requirements: REQ)

    fun currentRequirements(): REQ? = requirements.value

    /**
     * observe() moves to the new requirements, fetching them if their cache is too old; it emits
     * nothing more for the previous ones.
     */
    fun setRequirements(requirements: REQ) {
        // Order matters: replacing ends the old observe emissions first, so the reset state is
        // never combined with the old requirements' cache.
        replacing.onNext(Unit)
        fetchState.onNext(FetchState())
        this.requirements.onNext(requirements)
    }

    /**
     * Emits once the cache is read: onData (data null for an empty cache) after a first successful
     * fetch, onNoData before it; each with the state and error of the latest fetch.
     */
    fun observe(): Observable<Resource<CACHE>> = requirements.switchMap { req ->
        if (isTooOld(req)) fetch(req).subscribe()
        // Re-checked on every fetch state, so the first successful fetch flips it to true once
        // setFetched has run; distinctUntilChanged keeps later states from restarting
        // observeCache.
        val cache = fetchState.map { Repositories.lastFetched(req.description) != null }.distinctUntilChanged()
            .switchMap { fetched -> if (fetched) observeCache(req).map { listOf(it) } else Observable.just(emptyList()) }
        // Example: before any fetch the cache list is empty, so data and lastFetch are null while
        // isFetching is true; afterwards data is the cache unless isCacheEmpty says otherwise.
        Observable.combineLatest(cache, fetchState, BiFunction { cached: List<CACHE>, state: FetchState ->
            val lastFetch = cached.firstOrNull()?.let { Repositories.lastFetched(req.description) }
            Resource(cached.firstOrNull()?.takeUnless { isCacheEmpty(it, req) }, lastFetch, state.isFetching, state.isFetched, state.error)
        }).takeUntil(replacing)
    }

    /**
     * Fetches for the current requirements when forced or when their cache is too old, and emits
     * whether a response was fetched and saved.
     */
    fun refresh(forceClearCache: Boolean): Single<Boolean> {
        val req = requirements.value ?: return Single.just(false)
        return if (forceClearCache || isTooOld(req)) fetch(req) else Single.just(false)
    }

    /**
     * Frees what a subclass holds (its Realm, its subscriptions); the repository is not used after.
     */
    open fun release() {}

    /**
     * Never fetched counts as too old; with CachePolicy(10, MINUTES) a fetch 15 minutes ago is too
     * old, 5 minutes ago is not.
     */
    private fun isTooOld(req: REQ) = Repositories.lastFetched(req.description)?.let { cachePolicy.isTooOld(it) } ?: true

    /**
     * Example: a success saves, records now, publishes isFetched and returns true; an error Result
     * skips the save, publishes the error and returns false.
     */
    private fun fetch(req: REQ): Single<Boolean> = fetchRemote(req)
        .doOnSubscribe { publish(FetchState(isFetching = true)) }
        .map { result ->
            result.value?.let { saveToCache(it, req); Repositories.setFetched(req.description, Date()) }
            publish(FetchState(isFetched = !result.isError(), error = result.error))
            !result.isError()
        }

    /**
     * Fetch states reach observers on the main thread, where the subclasses' caches are read.
     */
    private fun publish(state: FetchState) {
        // Both posts of one fetch go through the main queue in turn, so the fetching state reaches
        // observers before its outcome.
        AndroidSchedulers.mainThread().scheduleDirect { fetchState.onNext(state) }
    }
}
