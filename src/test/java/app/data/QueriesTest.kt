/*
 * Robolectric tests for the Realm query classes. Each test fills its own named Realm file with
 * model rows, asks one query object for results, and waits for them with blockingFirst or findAll.
 * Row ids and names are chosen so that the expected lists show both the filtering and the
 * ordering.
 */
package app.data

import android.app.Application
import app.data.query.GameQueries
import app.data.query.GameWeekQueries
import app.data.query.LeaderboardQueries
import app.data.query.SportQueries
import app.data.query.UserQueries
import app.data.query.getFriendRequestsRange
import app.data.query.getFriendsRange
import app.data.query.getUserCopy
import app.data.query.leaderboardEntriesForUserQuery
import com.obrivio.fanblitz.service.model.GameModel
import com.obrivio.fanblitz.service.model.GameWeekModel
import com.obrivio.fanblitz.service.model.InviteUserModel
import com.obrivio.fanblitz.service.model.LeaderboardModel
import com.obrivio.fanblitz.service.model.LoggedInUserModel
import com.obrivio.fanblitz.service.model.SportModel
import com.obrivio.fanblitz.service.model.UserModel
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class QueriesTest {
    /**
     * A distinct file name per test keeps one test's rows out of another's. copyToRealmOrUpdate
     * needs models with a primary key and replaces any row whose key already exists.
     */
    private fun realmWith(name: String, vararg rows: RealmModel): Realm =
        Realm.getInstance(RealmConfiguration.Builder().name("queries-$name.realm").build()).apply {
            executeTransaction { realm -> rows.forEach { realm.copyToRealmOrUpdate(it) } }
        }

    /**
     * Every user gets the friend code "code" plus its id; for example, user 3 gets code3, which
     * the lookup test relies on.
     */
    private fun user(id: Int, name: String, pending: Boolean = false, suggested: Boolean = false) =
        UserModel(id, name, friend_code = "code$id", pending = pending).apply { this.suggested = suggested }

    @Test fun gameQueriesFindTheWeeksUnpickedGamesOfASportAndCountPicks() {
        val now = System.currentTimeMillis()
        // Kickoff is now plus the given minutes. For example, game(2, -5) kicked off five minutes
        // ago, and game(6, 3 * 24 * 60) starts in three days.
        fun game(id: Int, minutes: Int, sport: String = "nfl", week: String = "1", picked: Boolean = false) =
            GameModel(id, sport, kickoff = Date(now + minutes * 60_000L), game_week = week).apply { picked_winner = picked }
        val queries = GameQueries(realmWith("games", game(1, 60), game(2, -5), game(3, -60), game(4, 30, picked = true),
                game(5, 20, sport = "nba"), game(6, 3 * 24 * 60, week = "2"), game(7, 10, week = "2")))

        // The cutoff is 24 hours ahead. Game 6 (three days out), game 4 (picked) and game 5 (nba)
        // are expected out, as is game 3 from an hour ago. The rest come back as 2, 7, 1, which is
        // kickoff order (−5, +10, +60 minutes), and weeks 1 and 2 are mixed.
        val unpicked = queries.unpickedGamesFlowable(Date(now + 24 * 3_600_000L), "nfl").blockingFirst()
        assertEquals(listOf(2, 7, 1), unpicked.map { it.id })
        // Game 4 is the only picked nfl game, and it kicks off after now.
        assertEquals(1L, queries.countGamesBidSince(Date(now), "nfl"))
        // The expected next game is 3, the one that kicked off an hour ago.
        assertEquals(3, queries.getNextGameToPick()!!.id)
        // The nfl games span weeks 1 and 2, and 2 is expected. mlb has no games, so its answer is
        // null.
        assertEquals("2", queries.getLastGameWeekAvailable("nfl"))
        assertNull(queries.getLastGameWeekAvailable("mlb"))
    }

    @Test fun gameWeekQueriesStepAndCountWeeksOfOneSportById() {
        // The ids are inserted out of order (3, 5, 4), so the results show that ordering follows
        // the id, not the insertion order. The nba row must be filtered out by sport.
        val queries = GameWeekQueries(realmWith("weeks", GameWeekModel(3, "nfl", "W3"), GameWeekModel(5, "nfl", "W5"),
                GameWeekModel(4, "nfl", "W4"), GameWeekModel(9, "nba", "B1")))

        assertEquals("W5", queries.getGameWeekAfter("nfl", "W4"))
        // There is no week after the last one or before the first one, so both give null.
        assertNull(queries.getGameWeekAfter("nfl", "W5"))
        assertEquals("W3", queries.getGameWeekBefore("nfl", "W4"))
        assertNull(queries.getGameWeekBefore("nfl", "W3"))
        assertEquals(1, queries.countGameWeeksAfter("W4", "nfl"))
        assertEquals(2, queries.countGameWeeksBefore("W5", "nfl"))
        // An unknown week name counts all three nfl weeks as after it.
        assertEquals(3, queries.countGameWeeksAfter("unknown", "nfl"))
        // The expected current week is W5, the nfl week with the highest id.
        assertEquals("W5", queries.getCurrentGameWeekSport("nfl"))
        assertNull(queries.getCurrentGameWeekSport("mlb"))
    }

    @Test fun leaderboardQueriesGiveAWeeksEntriesByScoreAndAUsersEntries() {
        val ann = user(1, "Ann")
        val bob = user(2, "Bob")
        val realm = realmWith("leaderboards", LeaderboardModel(1, "nfl", "W1", 5, ann), LeaderboardModel(2, "nfl", "W1", 9, bob),
                LeaderboardModel(3, "nfl", "W2", 7, ann), LeaderboardModel(4, "nba", "W1", 3, ann))
        val queries = LeaderboardQueries(realm)

        // Entries are expected by score, highest first: 9 before 5. The W2 row and the nba row are
        // left out.
        assertEquals(listOf(2, 1), queries.getLeaderboardsForGameWeek("W1", "nfl").blockingFirst().map { it.id })
        // All of one user's entries, across weeks and sports, are expected in id order 1, 3, 4.
        assertEquals(listOf(1, 3, 4), leaderboardEntriesForUserQuery(queries, realm, 1).findAll().map { it.id })
    }

    @Test fun sportQueriesListTheStoredSports() {
        val queries = SportQueries(realmWith("sports", SportModel("nfl", "NFL"), SportModel("nba", "NBA")))

        // The codes are compared as a set, so the order of stored sports doesn't matter.
        assertEquals(setOf("nfl", "nba"), queries.getAvailableSports().map { it.code }.toSet())
    }

    @Test fun userQueriesSplitFriendsRequestsAndSuggestionsAndPageFromAnId() {
        // Users 2 to 4 are inserted out of id order. User 1 is also the logged-in user, 5 is
        // pending, and 6 and 7 are suggested.
        val realm = realmWith("users", user(1, "Me"), user(4, "Dan"), user(2, "Bea"), user(3, "Cal"), user(5, "Eve", pending = true),
                user(6, "Zed", suggested = true), user(7, "Amy", suggested = true), LoggedInUserModel(1, first_name = "Me"),
                InviteUserModel("Kim"), InviteUserModel("Jo"))
        val queries = UserQueries(realm)

        // With arguments 0, 2 and 1 the expected page is users 2 and 3. The first user, pending 5
        // and suggested 6 and 7 don't appear, and only two rows come back.
        assertEquals(listOf(2, 3), queries.friends(0, 2, 1).blockingFirst().map { it.id })
        assertEquals(listOf(5), queries.friendRequests(0, 100).blockingFirst().map { it.id })
        // The expected order is 7 then 6, although 6 was inserted first.
        assertEquals(listOf(7, 6), queries.suggestedUsers().blockingFirst().map { it.id })
        assertEquals(listOf(3), queries.findUsersByFriendCode("code3").blockingFirst().map { it.id })
        // single() also asserts that exactly one logged-in row matches id 1.
        assertEquals("Me", queries.getLoggedInUser(1).blockingFirst().single().first_name)
        // Jo is expected before Kim, though Kim was inserted first.
        assertEquals(listOf("Jo", "Kim"), queries.inviteUsers().blockingFirst().map { it.contact_name })
        // sorted() makes this check independent of the order the query returns.
        assertEquals(listOf(2, 3, 4), getFriendsRange(queries, realm, 1, 4, 1).findAll().map { it.id }.sorted())
        assertEquals(listOf(5), getFriendRequestsRange(queries, realm, 0, 9).findAll().map { it.id })

        // getUserCopy must return a detached copy. Renaming it must leave the stored first name
        // Cal unchanged.
        val copy = getUserCopy(queries, realm, 3)!!
        copy.first_name = "Changed"
        assertEquals("Cal", queries.findUsersByFriendCode("code3").blockingFirst().single().first_name)
    }
}
