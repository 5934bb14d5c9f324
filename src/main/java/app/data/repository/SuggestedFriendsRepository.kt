/*
 * Keeps a local Realm store of suggested and invite users in step with a server that matches the
 * user's contacts, and also sends phone-number update and confirmation requests. fetchRemote
 * splits the contacts into chunks, sends one request per chunk and gathers the successful
 * responses; saveToCache then replaces invite users and reconciles suggested users inside Realm
 * transactions. observeCache streams the stored users for the requested FriendshipState from a
 * lazily opened Realm, as shuffled copies if asked, delivered on the Android main thread. The
 * observeCache subscriptions and that Realm are shared state, both ended by release().
 */
package app.data.repository

import app.network.ApiService
import app.db.realm.AppRealmProvider
import app.error.CodedException
import app.social.friends.FriendshipState
import app.data.query.QueryFactory
import app.data.query.getAllInviteUsers
import app.data.query.getAllSuggestedFriends
import app.data.query.getUserByFriendCode
import app.core.support.ApiResultProcessor
import app.userdata.ContactSource
import app.userdata.UserPreferences
import app.core.cache.CachePolicy
import app.core.repository.BaseRepository
import app.core.repository.BaseRepository.Result
import com.obrivio.fanblitz.service.model.InviteUserModel
import com.obrivio.fanblitz.service.model.UserModel
import com.obrivio.fanblitz.service.vo.SuggestedFriends
import com.obrivio.fanblitz.service.vo.request.ConfirmUpdatePhoneNumberRequestBody
import com.obrivio.fanblitz.service.vo.request.GetSuggestedFriendsRequestBody
import com.obrivio.fanblitz.service.vo.request.UpdatePhoneNumberRequestBody
import com.obrivio.fanblitz.service.vo.response.GetSuggestedFriendsResponseVo
import com.obrivio.fanblitz.service.vo.response.MessageResponseVo
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.Collections

open class SuggestedFriendsRepository(
    private val service: ApiService,
    private val responseProcessor: ApiResultProcessor,
    private val realmManager: AppRealmProvider,
    private val queryFactory: QueryFactory,
    private val userManager: UserPreferences
) : BaseRepository<SuggestedFriends, SuggestedFriendsRepository.Requirements, List<GetSuggestedFriendsResponseVo>>() {

    override val cachePolicy = CachePolicy(3, CachePolicy.TimeUnit.DAYS)

    /**
     * Opened on first access by observeCache or release and closed only in release; if release
     * runs first it opens the Realm just to close it.
     */
    private val uiRealm by lazy { realmManager.openRealm() }
    /**
     * Collects the cache-query subscriptions so release() can dispose them all at once.
     */
    private val disposables = CompositeDisposable()

    /**
     * The raw response goes through the processor: an error result carries the processor's error,
     * otherwise the body, which must be non-null whenever no error is flagged or the !! throws.
     */
    fun updatePhoneNumber(phoneNumber: String): Single<Result<MessageResponseVo>> {
        return service.updatePhoneNumber(UpdatePhoneNumberRequestBody(phone_number = phoneNumber))
            .map { response ->
                val processedResponse: ApiResultProcessor.ProcessedResult<MessageResponseVo> =
                    responseProcessor.processResult(response)
                if (processedResponse.hasError()) {
                    Result.error(processedError = processedResponse.error!!)
                } else {
                    Result.success(processedResponse.body!!)
                }
            }
    }

    /**
     * Same mapping as updatePhoneNumber, except that a successful confirmation also sets
     * isPhoneNumberAdded; that write happens only when the Single is subscribed and succeeds.
     */
    fun confirmUpdatePhoneNumber(confirmCode: String): Single<Result<MessageResponseVo>> {

        return service
            .confirmUpdatePhoneNumber(ConfirmUpdatePhoneNumberRequestBody(confirm_code = confirmCode))
            .map { response ->
                val processedResponse: ApiResultProcessor.ProcessedResult<MessageResponseVo> =
                    responseProcessor.processResult(response)
                if (processedResponse.hasError()) {
                    Result.error(processedError = processedResponse.error!!)
                } else {
                    userManager.isPhoneNumberAdded = true
                    Result.success(processedResponse.body!!)
                }
            }
    }

    override fun release() {
        disposables.clear()
        uiRealm.close()
    }

    /**
     * Each subscription starts one Realm query for the requested friend type and forwards every
     * emitted list as SuggestedFriends, with invite users in the first slot and suggested users in
     * the second. Any other friendType throws inside create, which reaches the subscriber as an
     * error.
     */
    override fun observeCache(requirements: SuggestedFriendsRepository.Requirements): Observable<SuggestedFriends> {
        return Observable.create { observer ->
            when (requirements.friendType) {
                FriendshipState.SUGGESTED -> {
                    val subscription = queryFactory.createUserQueries(uiRealm)
                            .suggestedUsers()
                            .map <List<UserModel>> {
                                var users: List<UserModel> = it
                                if (requirements.shouldShuffle) {
                                    // Managed Realm results cannot be reordered, so an unmanaged
                                    // copy is taken before shuffling; without shuffling the
                                    // managed list is passed on as is.
                                    users = uiRealm.copyFromRealm(it)
                                    Collections.shuffle(users)
                                }
                                users
                            }
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { userList -> observer.onNext(SuggestedFriends(null, userList)) }

                    // This subscription is held here and stopped by the emitter's disposal or
                    // by release().
                    disposables.add(subscription)
                    // Removing the subscription from the CompositeDisposable also disposes it, so
                    // disposing the emitter stops the Realm query.
                    observer.setCancellable { disposables.remove(subscription) }
                }
                // Mirrors the SUGGESTED branch, but for invite users.
                FriendshipState.INVITE -> {
                    val subscription = queryFactory.createUserQueries(uiRealm)
                            .inviteUsers()
                            .map <List<InviteUserModel>> {
                                var inviteUsers: List<InviteUserModel> = it
                                if (requirements.shouldShuffle) {
                                    inviteUsers = uiRealm.copyFromRealm(it)
                                    Collections.shuffle(inviteUsers)
                                }
                                inviteUsers
                            }
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { userList -> observer.onNext(SuggestedFriends(userList, null)) }
                    disposables.add(subscription)
                    observer.setCancellable { disposables.remove(subscription) }
                }
                else -> throw RuntimeException("cannot handle other type")
            }
        }
    }

    /**
     * One request is built per chunk of at most 1000 contacts, e.g. 2,500 contacts give requests
     * of 1000, 1000 and 500, merged into one stream. With no contacts the merge completes at once
     * and the result is an empty success list.
     */
    override fun fetchRemote(requirements: SuggestedFriendsRepository.Requirements): Single<Result<List<GetSuggestedFriendsResponseVo>>> {
        return Single.create { observer ->
            val observables: MutableList<Observable<Result<GetSuggestedFriendsResponseVo>>> =
                    ArrayList()
            val suggestedsVo: MutableList<GetSuggestedFriendsResponseVo> = ArrayList()
            for (phones in requirements.contactsManager.getContacts().chunked(1000)) {
                val observable: Single<Result<GetSuggestedFriendsResponseVo>> = service
                        .getSuggestedFriends(GetSuggestedFriendsRequestBody(contacts = phones))
                        .map {
                            // Only a 403 has its error body parsed as a CodedException; for every
                            // other code the lambda returns null.
                            responseProcessor.processResult(result = it, processor = { code, _, errorBody, jsonAdapter ->
                                // A forbidden response carries a parsable error body
                                if (code == 403) jsonAdapter.fromJson(errorBody, CodedException::class.java) else null
                            })
                        }
                        .map { processedResult ->
                            when (processedResult.hasError()) {
                                true -> Result.error(processedError = processedResult.error!!)
                                false -> {
                                    val responseVo = processedResult.body!!
                                    // In-app users are flagged as suggested before they are stored
                                    // by saveToCache.
                                    responseVo.in_app.forEach { user -> user.suggested = true }
                                    // Responses are collected as they arrive, so their order
                                    // follows completion, not chunk order.
                                    suggestedsVo.add(responseVo)
                                    Result.success(responseVo)
                                }
                            }
                        }
                observables.add(observable.toObservable())
            }
            observer.setDisposable(
                        Observable
                            .merge(observables)
                            .doOnNext { responseVo ->
                                if (responseVo.isError()) {
                                    // A failed chunk ends the Single with an error Result as a
                                    // value, not through onError; later onSuccess calls, including
                                    // the one on completion, are ignored by the emitter.
                                    observer.onSuccess(Result.error(processedError = responseVo.error!!))
                                }
                            }
                            .doOnComplete { observer.onSuccess(Result.success(suggestedsVo)) }
                            .subscribe()
                    )
        }
    }

    /**
     * A null list counts as empty just like an empty one; any friend type other than SUGGESTED or
     * INVITE throws.
     */
    override fun isCacheEmpty(cache: SuggestedFriends, requirements: Requirements): Boolean {
        return when (requirements.friendType) {
            FriendshipState.SUGGESTED -> cache.suggestedFriendRequests?.isEmpty() ?: true
            FriendshipState.INVITE -> cache.invite?.isEmpty() ?: true
            else -> throw RuntimeException("cant handle other types")
        }
    }

    /**
     * Uses its own Realm, closed at the end, and two transactions: the first removes all stored
     * invite users, the second writes not_in_app users and reconciles in_app users against the
     * stored suggested users.
     */
    override fun saveToCache(cache: List<GetSuggestedFriendsResponseVo>, requirements: Requirements) {
        val realm = realmManager.openRealm()
        realm.executeTransaction { r -> queryFactory.createUserQueries(r).getAllInviteUsers(r).findAll().deleteAllFromRealm() }
        realm.executeTransaction { r ->
            // Stored suggested friends that are not returned again get removed at the end
            val allSuggestedFriendsToBeDeleted = queryFactory.createUserQueries(r).getAllSuggestedFriends(r).findAll().toMutableList()
            cache.forEach { suggestedVo ->
                r.copyToRealmOrUpdate(suggestedVo.not_in_app)
                suggestedVo.in_app.forEach { user ->
                    val indexOfFirst = allSuggestedFriendsToBeDeleted.indexOfFirst { suggested -> suggested.id == user.id }
                    if (indexOfFirst >= 0) {
                        allSuggestedFriendsToBeDeleted.removeAt(indexOfFirst)
                    } else {
                        r.copyToRealmOrUpdate(user)
                    }
                }
            }
            // What remains was stored before but returned by no chunk.
            allSuggestedFriendsToBeDeleted.forEach { user -> user.deleteFromRealm() }
        }
        realm.close()
    }

    /**
     * Matches by friend_code rather than id and deletes only the first match; with no match the
     * store is left unchanged.
     */
    fun deleteSuggestedFriend(suggestedFriend: UserModel) {
        val realm = realmManager.openRealm()
        realm.executeTransaction { r ->
            queryFactory.createUserQueries(r).getUserByFriendCode(r, suggestedFriend.friend_code).findAll()
                    .let { userToDeleteResults ->
                        if (!userToDeleteResults.isEmpty()) {
                            userToDeleteResults[0]!!.deleteFromRealm()
                        }
                    }
        }
        realm.close()
    }

    /**
     * contactsManager supplies the contacts sent by fetchRemote, friendType picks the branch in
     * observeCache and isCacheEmpty, and shouldShuffle asks observeCache for shuffled copies.
     */
    class Requirements(val contactsManager: ContactSource, val friendType: FriendshipState, val shouldShuffle: Boolean) : BaseRepository.Requirements {
        /**
         * Always the same constant, whatever the field values.
         */
        override val description get() = REQUIREMENTS_TITLE
    }

    companion object {
        private const val REQUIREMENTS_TITLE = "Get suggested friends"
    }
}
