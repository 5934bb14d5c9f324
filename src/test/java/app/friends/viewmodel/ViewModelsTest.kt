package app.friends.viewmodel

import android.app.Application
import app.analytics.logging.ConsoleLogger
import app.data.TestBackend
import app.data.query.QueryFactory
import app.data.repository.AccountRepository
import app.data.repository.FriendsRepository
import app.data.repository.GameRepository
import app.data.repository.InviteLinkCache
import app.data.repository.LeaderboardRepository
import app.data.repository.UserProfileRepository
import app.jalnerex.RemoteJalneRex
import app.social.friends.FriendshipState
import app.storage.FirebaseLinksProvider
import app.storage.PreferenceStore
import app.userdata.SportPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import server.Link
import server.User

/**
 * Each view model's job through the real repositories and the server stand-in (Ann logged in).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ViewModelsTest {
    private val backend = TestBackend()
    private val queries = QueryFactory()
    private val sports = SportPreferences(backend.prefs)
    private val games = GameRepository(backend.service, backend.realmProvider, backend.processor, queries,
            RemoteJalneRex(backend.context), sports)
    private val profile = UserProfileRepository(backend.service, backend.processor, backend.realmProvider, queries,
            backend.userPreferences)
    private val invite = InviteLinkCache(backend.context, backend.prefs, PreferenceStore(backend.prefs), backend.userPreferences,
            FirebaseLinksProvider())
    private val account = AccountRepository(backend.context, backend.service, backend.processor, backend.userPreferences,
            backend.realmProvider, backend.tokens, games, ConsoleLogger())
    private val leaderboards = LeaderboardRepository(backend.service, backend.processor, sports, queries, backend.realmProvider)

    private fun friends() = FriendsRepository(backend.service, backend.processor, backend.realmProvider, queries, backend.userPreferences)

    @After fun stop() = backend.stop()

    @Test fun logInAndDownloadTheProfileAndAFailureIsReported() {
        val login = LoginViewModel(account, games)
        assertTrue(login.loginWithFacebook("fb-nobody").blockingGet().isFailure)
        assertTrue(login.loginWithFacebook("fb-ann").blockingGet().isSuccess)
        // The games were fetched after the login.
        assertEquals(listOf("nba", "nfl"), games.getSports().map { it.code }.sorted())

        assertTrue(login.downloadUserProfile().blockingGet().isSuccess)
        backend.server.failWith = 503
        assertTrue(login.downloadUserProfile().blockingGet().isFailure)
    }

    @Test fun theLeaderboardOfTheLatestWeekThenTheWeekBefore() {
        sports.selectedSportCode = "nfl"
        games.setRequirements(GameRepository.SportRequirements("nfl"))
        games.refresh(forceClearCache = true).blockingGet()
        val viewModel = LeaderboardViewModel(sports, leaderboards, games, profile, invite)
        val observed = viewModel.observeLeaderboard().test()
        backend.idle()
        assertEquals(setOf("2"), observed.values().last().data!!.map { it.game_week }.toSet())
        assertFalse(viewModel.hasNextWeek("2"))
        assertTrue(viewModel.hasPreviousWeek("2"))

        viewModel.showPreviousWeek()
        backend.idle()
        // Week 1: Ben's right pick earned 3 points, Ann's 1.
        assertEquals(listOf(2 to 3, 1 to 1), observed.values().last().data!!.map { it.user!!.id to it.user_score })
        assertTrue(viewModel.hasNextWeek("1"))
        assertFalse(viewModel.hasPreviousWeek("1"))
    }

    @Test fun friendsAndRequestsWithPaging() {
        (100 until 250).forEach { id ->
            backend.server.state.users += User(id, first_name = "F$id", access_token = "t$id", friend_code = "C$id")
            backend.server.state.friends += Link(1, id)
        }
        val viewModel = FriendsViewModel(profile, invite, friends(), friends())
        val friendList = viewModel.observeFriends().test()
        val requests = viewModel.observeFriendRequests().test()
        backend.idle()
        assertEquals(100, friendList.values().last().data!!.friends.size)
        assertTrue(friendList.values().last().data!!.nextPageExists)
        assertEquals(listOf(3), requests.values().last().data!!.friends.map { it.id })

        viewModel.refresh(FriendshipState.FRIEND)
        backend.idle()
        assertEquals(151, friendList.values().last().data!!.friends.size)
        assertFalse(friendList.values().last().data!!.nextPageExists)

        val requestsBefore = backend.requests.get()
        viewModel.observeFriendsAndRequests(true).test().apply { backend.idle() }.assertComplete()
        assertEquals(requestsBefore + 2, backend.requests.get())
    }
}
