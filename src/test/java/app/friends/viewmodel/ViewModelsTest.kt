/*
 * Runs each view model against real repositories that share one TestBackend, with user 1 logged
 * in, and checks what it shows once backend.idle() has delivered main-thread work. Repositories
 * used by several view models are built once as fields. friends() and suggested() build a new
 * instance on each call, because a view model takes two repositories of the same class, one per
 * list, and each keeps its own requirements. Tests add users, games or links straight to the
 * server's state before observing.
 */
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
import app.data.repository.SuggestedFriendsRepository
import app.data.repository.UserByFriendRepository
import app.data.repository.UserProfileRepository
import app.friend.task.AppTaskFactory
import app.friends.viewmodel.factory.ViewModelFactoryModule
import app.remoteconfig.FirebaseRemoteConfigSource
import app.social.friends.FriendshipState
import app.storage.FirebaseLinksProvider
import app.storage.PreferenceStore
import app.task.ActionDispatcher
import app.userdata.ContactSource
import app.userdata.SportPreferences
import com.obrivio.fanblitz.service.model.GameModel
import com.obrivio.fanblitz.service.vo.Contact
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import server.Game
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
            FirebaseRemoteConfigSource(backend.context), sports)
    private val profile = UserProfileRepository(backend.service, backend.processor, backend.realmProvider, queries,
            backend.userPreferences)
    private val invite = InviteLinkCache(backend.context, backend.prefs, PreferenceStore(backend.prefs), backend.userPreferences,
            FirebaseLinksProvider())
    private val account = AccountRepository(backend.context, backend.service, backend.processor, backend.userPreferences,
            backend.realmProvider, backend.tokens, games, ConsoleLogger())
    private val leaderboards = LeaderboardRepository(backend.service, backend.processor, sports, queries, backend.realmProvider)

    private fun friends() = FriendsRepository(backend.service, backend.processor, backend.realmProvider, queries, backend.userPreferences)
    private fun suggested() = SuggestedFriendsRepository(backend.service, backend.processor, backend.realmProvider, queries,
            backend.userPreferences)

    @After fun stop() = backend.stop()

    @Test fun logInAndDownloadTheProfileAndAFailureIsReported() {
        val login = LoginViewModel(account, games)
        // An unknown login token yields a failure result and the known one a success.
        assertTrue(login.loginWithFacebook("fb-nobody").blockingGet().isFailure)
        assertTrue(login.loginWithFacebook("fb-ann").blockingGet().isSuccess)
        // The games were fetched after the login.
        assertEquals(listOf("nba", "nfl"), games.getSports().map { it.code }.sorted())

        // The profile download succeeds, then fails once the server answers 503.
        assertTrue(login.downloadUserProfile().blockingGet().isSuccess)
        backend.server.failWith = 503
        assertTrue(login.downloadUserProfile().blockingGet().isFailure)
    }

    @Test fun theWeeksUnpickedGamesOfTheSelectedSportAndAPick() {
        // Hours from now until the end of the nfl week, as a fraction: milliseconds divided by
        // 3,600,000.
        val hoursLeft = (games.getWeekEndDate("nfl")!!.time - System.currentTimeMillis()) / 3_600_000.0
        // Game 10 is nfl at half of hoursLeft, inside the week; game 11 is nfl at hoursLeft + 24,
        // a day after the week ends; game 12 is nba. Of these, only 10 may be shown, and game 1
        // must not appear either.
        backend.server.state.games += listOf(Game(10, "nfl", "2", hoursLeft / 2, 1, 2), Game(11, "nfl", "3", hoursLeft + 24, 3, 4),
                Game(12, "nba", "1", hoursLeft / 2, 5, 6))
        // Set before the view model is built, so its first emission already uses nfl.
        sports.selectedSportCode = "nfl"
        val viewModel = GamesViewModel(games, profile, sports, invite)
        val observed = viewModel.observeGame().test()
        backend.idle()
        val shown = observed.values().last().data!!.map { it.id }
        assertTrue(10 in shown && 11 !in shown && 12 !in shown && 1 !in shown)

        // ActionDispatcher is initialised here, just before the pick is made.
        ActionDispatcher.init(backend.context, AppTaskFactory())
        viewModel.setWinner(10, GameModel.HomeAwayType.HOME)
        backend.idle()
        // Once picked, game 10 drops out of the unpicked list.
        assertFalse(10 in observed.values().last().data!!.map { it.id })
        val realm = backend.realmProvider.openRealm()
        val game = realm.where(GameModel::class.java).equalTo("id", 10).findFirst()!!
        // The stored row records a home pick: picked_winner and user_picked_home are set,
        // user_picked_away is clear.
        assertTrue(game.picked_winner && game.user_picked_home && !game.user_picked_away)
        realm.close()
    }

    @Test fun theLeaderboardOfTheLatestWeekThenTheWeekBefore() {
        sports.selectedSportCode = "nfl"
        games.setRequirements(GameRepository.SportRequirements("nfl"))
        // A forced, blocking games fetch, so the game weeks are stored before the leaderboard view
        // model asks for them.
        games.refresh(forceClearCache = true).blockingGet()
        val viewModel = LeaderboardViewModel(sports, leaderboards, games, profile, invite)
        val observed = viewModel.observeLeaderboard().test()
        backend.idle()
        // The latest week is 2: every shown entry is from week 2, there is no later week and there
        // is an earlier one.
        assertEquals(setOf("2"), observed.values().last().data!!.map { it.game_week }.toSet())
        assertFalse(viewModel.hasNextWeek("2"))
        assertTrue(viewModel.hasPreviousWeek("2"))

        // Steps back one week; week 1 is the earliest, so no previous week exists after it.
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
            // 150 users, ids 100 through 249, all linked as friends of user 1; with friend 2
            // already present that makes 151.
            backend.server.state.friends += Link(1, id)
        }
        val viewModel = FriendsViewModel(profile, invite, friends(), friends())
        val friendList = viewModel.observeFriends().test()
        val requests = viewModel.observeFriendRequests().test()
        backend.idle()
        // The first page holds 100 of the 151, so another page exists.
        assertEquals(100, friendList.values().last().data!!.friends.size)
        assertTrue(friendList.values().last().data!!.nextPageExists)
        assertEquals(listOf(3), requests.values().last().data!!.friends.map { it.id })

        viewModel.loadNextPage(FriendshipState.FRIEND)
        backend.idle()
        // The second page adds the remaining 51, so 100 + 51 = 151 and no further page exists.
        assertEquals(151, friendList.values().last().data!!.friends.size)
        assertFalse(friendList.values().last().data!!.nextPageExists)

        val requestsBefore = backend.requests.get()
        viewModel.refreshFriendsAndRequests(true).test().apply { backend.idle() }.assertComplete()
        // The forced refresh of both lists sends exactly two requests, one per repository.
        assertEquals(requestsBefore + 2, backend.requests.get())
    }

    @Test fun suggestedFriendsAndTheInviteListOnceThePhoneNumberIsAdded() {
        val contacts = object : ContactSource {
            override fun getContacts() = listOf(Contact("Dan", listOf("dan@example.com"), null), Contact("Zoe", null, listOf("555 0199")))
            override fun hasContactsPermission() = true
        }
        // Without a phone number the view model emits nothing and sends no request at all.
        backend.userPreferences.isPhoneNumberAdded = false
        val viewModel = SuggestedFriendsViewModel(suggested(), suggested(), backend.userPreferences, contacts, ConsoleLogger())
        viewModel.observeSuggestedFriends(false).test().apply { backend.idle() }.assertNoValues()
        assertEquals(0, backend.requests.get())

        backend.userPreferences.isPhoneNumberAdded = true
        val suggestedFriends = viewModel.observeSuggestedFriends(false).test()
        val invites = viewModel.observeInviteUsers(false).test()
        backend.idle()
        // Once the number is added, both lists arrive: user 4 as a suggestion and the phone-only
        // contact as an invite.
        assertEquals(listOf(4), suggestedFriends.values().last().data!!.suggestedFriendRequests!!.map { it.id })
        assertEquals(listOf("Zoe"), invites.values().last().data!!.invite!!.map { it.contact_name })
    }

    @Test fun theFactoryHandsEachScreenTheViewModelOfItsClass() {
        // Each provide method builds a view model from the shared repositories; the main activity
        // one is the one passed as the InviteViewModel.
        val module = ViewModelFactoryModule(backend.context)
        val viewModels = listOf(module.provideLoginViewModel(account, games),
                module.provideMainFragmentViewModel(games, profile, sports, invite),
                module.provideLeaderboardViewModel(sports, leaderboards, games, profile, invite),
                module.provideMainActivityViewModel(UserByFriendRepository(backend.service, backend.processor, backend.realmProvider, queries),
                        ConsoleLogger(), backend.userPreferences),
                module.provideFriendsListViewModel(profile, invite, friends(), friends()),
                module.provideSuggestedFriendsViewModel(suggested(), suggested(), backend.userPreferences, object : ContactSource {
                    override fun getContacts() = listOf<Contact>()
                    override fun hasContactsPermission() = false
                }, ConsoleLogger()))
        val factory = module.createViewModelFactory(viewModels[0] as LoginViewModel, viewModels[1] as GamesViewModel,
                viewModels[2] as LeaderboardViewModel, viewModels[3] as InviteViewModel, viewModels[4] as FriendsViewModel,
                viewModels[5] as SuggestedFriendsViewModel)
        // create must return the very instance handed in for each class, not a new one.
        viewModels.forEach { assertSame(it, factory.create(it.javaClass)) }
    }
}
