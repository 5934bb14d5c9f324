/*
 * Drives each data repository through the test server and checks its caching. checkCaching sets
 * the requirements, observes twice, refreshes with and without force, then forces a failure,
 * counting fetches at each step. The fetch count comes from TestBackend.requests unless a test
 * passes its own counter. Tests that run checkCaching twice reset that counter in between, so the
 * expected counts of 1 and 2 hold again. Values from the TestObservers are read only after
 * backend.idle() has delivered what the repositories posted to the main thread.
 */
package app.data

import android.app.Application
import android.net.Uri
import android.os.Looper
import app.analytics.logging.ConsoleLogger
import app.common.data.Repositories
import app.core.repository.BaseRepository
import app.data.query.QueryFactory
import app.data.repository.AccountRepository
import app.data.repository.FriendsRepository
import app.data.repository.GameRepository
import app.data.repository.InviteLinkCache
import app.data.repository.LeaderboardRepository
import app.data.repository.SuggestedFriendsRepository
import app.data.repository.UserByFriendRepository
import app.data.repository.UserProfileRepository
import app.error.ServiceUnavailableException
import app.remoteconfig.FirebaseRemoteConfigSource
import app.resource.Resource
import app.social.friends.FriendshipState
import app.storage.FirebaseLinksProvider
import app.storage.PreferenceStore
import app.userdata.ContactSource
import app.userdata.SportPreferences
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.obrivio.fanblitz.service.model.LoggedInUserModel
import com.obrivio.fanblitz.service.model.SharedPrefersKeys
import com.obrivio.fanblitz.service.vo.Contact
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Date

/**
 * Each repository against the server stand-in: a first observe fetches and stores, a second within
 * the policy's age serves the cache alone, a refresh fetches again, a server error reaches the
 * Resource with the cached data kept.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RepositoriesTest {
    /**
     * A new backend per test instance, because JUnit builds one instance per test method, so each
     * test starts with a fresh server, an emptied Realm for user 1 and a request count of zero;
     * stop() tears it down after each test.
     */
    private val backend = TestBackend()
    private val queries = QueryFactory()

    @After fun stop() = backend.stop()

    /** A refresh's answer once the main thread has run what it was handed (the invite link's listener). */
    private fun BaseRepository<*, *, *>.refreshed(force: Boolean): Boolean =
            refresh(force).test().also { backend.idle() }.values().single()

    /** The tasks an empty write to Ann's Realm leaves on the main thread, run one by one. */
    private fun tasksAfterAWrite(): Int {
        // An empty commit is the trigger, so no stored data changes while the main-thread work
        // queued by the write is counted.
        backend.realmProvider.openRealm().apply { executeTransaction { }; close() }
        val looper = shadowOf(Looper.getMainLooper())
        // runOneTask returns Unit, which is never null, so the sequence keeps running tasks until
        // the looper is idle; count() is then the number of tasks run, for example 0 when the
        // write queued nothing.
        return generateSequence { if (looper.isIdle) null else looper.runOneTask() }.count()
    }

    /**
     * The forced refresh must fetch and the unforced one right after it must not, so a cache that
     * treats a fresh entry as stale, or that ignores force, fails at the refreshed asserts. The
     * stored lambda checks, through each test's getters, what the repository kept beyond the
     * Resource after the first fetch.
     */
    private fun <C : Any, R : BaseRepository.Requirements> checkCaching(
            repository: BaseRepository<C, R, *>, requirements: R, fetches: () -> Int = { backend.requests.get() },
            canFail: Boolean = true, stored: (Resource<C>) -> Boolean) {
        // Baseline of main-thread tasks that a write causes before this repository has observers;
        // it is compared again at the end, once they are disposed.
        val othersTasks = tasksAfterAWrite()
        repository.setRequirements(requirements)
        // The first observer stays subscribed through the whole check, so its value list records
        // every Resource emitted, including the fetching and failed states read later.
        val first = repository.observe().test()
        backend.idle()
        val fetched = first.values().last()
        // The first observe triggers exactly one fetch, so fetches() reads 1.
        assertEquals(1, fetches())
        assertTrue(fetched.isFetched && fetched.lastSuccessfulFetch != null && stored(fetched))

        // A second observe while the first fetch is still recent must be served from the cache:
        // the count stays at 1 and the data equals the first result.
        val second = repository.observe().test()
        backend.idle()
        assertEquals(1, fetches())
        assertEquals(fetched.data, second.values().last().data)

        // refreshed(true) must report a fetch and refreshed(false) must not, leaving the count at
        // 2 (1 from the first observe plus 1 from the forced refresh).
        assertTrue(repository.refreshed(true))
        assertFalse(repository.refreshed(false))
        assertEquals(2, fetches())
        // At least one emission to the long-lived first observer must carry isFetching, so a fetch
        // in progress is announced before its result.
        assertTrue(first.values().any { it.isFetching })
        // canFail is false for a repository whose fetches do not go through the server, where the
        // 503 step below would not apply.
        if (!canFail) return

        // Every server response now answers 503, so the forced refresh reports false and the last
        // Resource pairs a ServiceUnavailableException with the data fetched earlier.
        backend.server.failWith = 503
        assertFalse(repository.refreshed(true))
        val failed = first.values().last()
        assertTrue(failed.error is ServiceUnavailableException)
        assertEquals(fetched.data, failed.data)

        // Once its observers go, a write to the database leaves nothing of theirs to run.
        first.dispose()
        second.dispose()
        // Equal counts mean the disposed observers left nothing behind that would still run on
        // each write.
        assertEquals(othersTasks, tasksAfterAWrite())
    }

    @Test fun gamesAreCachedForAnHour() {
        val sports = SportPreferences(backend.prefs)
        val repository = GameRepository(backend.service, backend.realmProvider, backend.processor, queries,
                FirebaseRemoteConfigSource(backend.context), sports)
        // Stored check for games: two sports and a next game are kept after the first fetch.
        checkCaching(repository, GameRepository.SportRequirements("nfl")) {
            repository.getSports().size == 2 && repository.getNextGame() != null
        }
        // The first game fetched gives the default sport.
        assertEquals("nfl", sports.selectedSportCode)
        // A fetch older than the policy's hour is fetched again.
        backend.server.failWith = null
        // Backdates the fetch recorded under this key by 61 minutes (61 × 60,000 ms = 3,660,000
        // ms), one minute past the hour, so even an unforced refresh fetches again.
        Repositories.setFetched("Get games, for sport: nfl", Date(System.currentTimeMillis() - 61 * 60_000))
        assertTrue(repository.refreshed(false))
    }

    @Test fun leaderboardsAndTheLoggedInUserAreCached() {
        val leaderboards = LeaderboardRepository(backend.service, backend.processor, SportPreferences(backend.prefs), queries,
                backend.realmProvider)
        // Stored check for leaderboards: entries for user 2 and then user 1, and week 2 as the
        // game week that follows week 1.
        checkCaching(leaderboards, LeaderboardRepository.LeaderboardRequirements("nfl", "1")) { resource ->
            resource.data!!.map { it.user!!.id } == listOf(2, 1) && leaderboards.getNextGameWeek("nfl", "1") == "2"
        }
        // Clears the 503 left by the first check so that the profile's fetches succeed.
        backend.server.failWith = null
        // Resets the shared counter so the profile's check again expects 1 and then 2.
        backend.requests.set(0)
        val profile = UserProfileRepository(backend.service, backend.processor, backend.realmProvider, queries,
                backend.userPreferences)
        // Stored check for the profile: user 1 has one friend.
        checkCaching(profile, UserProfileRepository.ProfileRequirements()) { profile.getFriendCount() == 1 }
    }

    @Test fun aFailedFirstFetchGivesNoDataWithTheErrorUntilAFetchSucceeds() {
        // The server fails from the start, so the first fetch has nothing cached to fall back on.
        backend.server.failWith = 503
        val profile = UserProfileRepository(backend.service, backend.processor, backend.realmProvider, queries,
                backend.userPreferences)
        profile.setRequirements(UserProfileRepository.ProfileRequirements())
        val observed = profile.observe().test()
        backend.idle()
        var noDataError: Throwable? = null
        // takeUnless keeps the error only once fetching has ended, so noDataError holds the final
        // failure and not an in-progress state.
        observed.values().last().onNoData { isFetching, error -> noDataError = error.takeUnless { isFetching } }
        // onData must not run while nothing has ever been stored; fail() turns that into a test
        // failure.
        observed.values().last().onData { _, _, _, _, _ -> fail() }
        assertTrue(noDataError is ServiceUnavailableException)

        backend.server.failWith = null
        // Even without force the refresh fetches, since the only earlier fetch failed and left no
        // cached data.
        assertTrue(profile.refreshed(false))
        var friends = 0
        // After the successful fetch, onData runs with no error and with user 1's single profile
        // row holding one friend.
        observed.values().last().onData { data, _, _, _, error -> assertNull(error); friends = data!!.single().friends!!.size }
        assertEquals(1, friends)
    }

    @Test fun friendsRequestsAndFriendsByCodeAreCached() {
        val friends = FriendsRepository(backend.service, backend.processor, backend.realmProvider, queries, backend.userPreferences)
        // Stored check for friends: only user 2 on the page and no next page.
        checkCaching(friends, FriendsRepository.FriendsRequirements(FriendshipState.FRIEND)) { resource ->
            resource.data!!.friends.map { it.id } == listOf(2) && !resource.data!!.nextPageExists
        }
        // Lifts the 503 from the check so the requests repository can fetch.
        backend.server.failWith = null
        // A separate repository with REQUEST requirements; the server lists user 3 there as a
        // pending request.
        val requests = FriendsRepository(backend.service, backend.processor, backend.realmProvider, queries, backend.userPreferences)
        requests.setRequirements(FriendsRepository.FriendsRequirements(FriendshipState.REQUEST))
        val observed = requests.observe().test()
        backend.idle()
        assertEquals(listOf(3 to true), observed.values().last().data!!.friends.map { it.id to it.pending })

        // Resets the counter so the friend-code check starts from zero fetches.
        backend.requests.set(0)
        val byCode = UserByFriendRepository(backend.service, backend.processor, backend.realmProvider, queries)
        // The stored check expects exactly one user for the code DAN234, with that user's first
        // name.
        checkCaching(byCode, UserByFriendRepository.UserRequirements().apply { description = "Dan"; friendCode = "DAN234" }) {
            it.data!!.single().first_name == "Dan"
        }
    }

    @Test fun suggestedFriendsAndInvitesFromContactsAreCached() {
        val contacts = object : ContactSource {
            // One contact with only an email and one with only a phone number; the email one
            // matches user 4 as a suggestion and the phone one is returned as an invite.
            override fun getContacts() = listOf(Contact("Dan", listOf("DAN@example.com"), null), Contact("Zoe", null, listOf("555 0199")))
            override fun hasContactsPermission() = true
        }
        val suggested = SuggestedFriendsRepository(backend.service, backend.processor, backend.realmProvider, queries,
                backend.userPreferences)
        checkCaching(suggested, SuggestedFriendsRepository.Requirements(contacts, FriendshipState.SUGGESTED, false)) {
            it.data!!.suggestedFriendRequests!!.map { user -> user.id } == listOf(4)
        }
        // Invites came with the same response, so their cache is fresh too.
        backend.server.failWith = null
        val invites = SuggestedFriendsRepository(backend.service, backend.processor, backend.realmProvider, queries,
                backend.userPreferences)
        invites.setRequirements(SuggestedFriendsRepository.Requirements(contacts, FriendshipState.INVITE, false))
        val observed = invites.observe().test()
        backend.idle()
        assertEquals(listOf("Zoe"), observed.values().last().data!!.invite!!.map { it.contact_name })
        // 3 requests are the check's first fetch, its forced refresh and its failed refresh; the
        // failed one counts because the counter is incremented before the server answers. The
        // invites repository added none and served what the suggested fetch stored.
        assertEquals(3, backend.requests.get())
    }

    @Test fun theInviteLinkIsBuiltOnceADay() {
        // Counts how often the link provider is asked for a FirebaseDynamicLinks instance; this
        // count is passed to checkCaching as its fetch counter.
        var built = 0
        val picture = "https://pics.example/1/picture?type=large&width=200"
        // A last name with a space and a picture URL with its own query string check that both
        // survive encoding into the nested link.
        backend.userPreferences.apply { lastName = "Van Dyke"; profilePicture = picture }
        val links = object : FirebaseLinksProvider() {
            override fun getFirebaseDynamicLinks(): FirebaseDynamicLinks = super.getFirebaseDynamicLinks().also { built++ }
        }
        val invite = InviteLinkCache(backend.context, backend.prefs, PreferenceStore(backend.prefs), backend.userPreferences, links)
        // canFail is false because building the link makes no server request, so the 503 step does
        // not apply.
        checkCaching(invite, InviteLinkCache.InviteRequirements(), fetches = { built }, canFail = false) {
            // %3D is the URL-encoded '=', so the friend code shows up as an encoded parameter
            // inside the outer link.
            it.data!!.startsWith("https://link.bracketgame.example/?link=") && it.data!!.contains("friend_code%3DANN234")
        }
        // The short link returned by the cache is the one written to shared preferences under its
        // key.
        assertEquals(backend.prefs.getString(SharedPrefersKeys.addFriendInviteCodeShortLinkKey, null), invite.getShortLink())
        // The short link's link parameter is itself a URL; parsing it a second time gives access
        // to the user's name and picture parameters.
        val link = Uri.parse(Uri.parse(invite.getShortLink()).getQueryParameter("link"))
        assertEquals(listOf("Ann", "Van Dyke", picture), listOf("first_name", "last_name", "pic").map { link.getQueryParameter(it) })
    }

    @Test fun facebookLoginStoresTheUserAndFriendsAndAFailedOneNothing() {
        val games = GameRepository(backend.service, backend.realmProvider, backend.processor, queries,
                FirebaseRemoteConfigSource(backend.context), SportPreferences(backend.prefs))
        val account = AccountRepository(backend.context, backend.service, backend.processor, backend.userPreferences,
                backend.realmProvider, backend.tokens, games, ConsoleLogger())
        // An unknown login token must fail and must leave the stored access token as it was.
        assertTrue(account.loginWithFacebook("fb-nobody").blockingGet().hasError())
        assertEquals("token-ann", backend.tokens.accessToken)

        // Cleared, so the next assertion proves that the successful login wrote the token.
        backend.tokens.accessToken = null
        assertFalse(account.loginWithFacebook("fb-ann").blockingGet().hasError())
        assertEquals("token-ann", backend.tokens.accessToken)
        val realm = backend.realmProvider.openRealm()
        // The logged-in row for user 1 carries friend 2 from the login response.
        val user = realm.where(LoggedInUserModel::class.java).equalTo("id", 1).findFirst()!!
        assertEquals(listOf(2), user.friends!!.map { it.id })
        assertNull(backend.userPreferences.profilePicture)
        realm.close()
    }
}
