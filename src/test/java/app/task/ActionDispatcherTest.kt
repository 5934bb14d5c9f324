/*
 * Exercises ActionDispatcher end to end. Each test stores the user's choice in a Realm opened for
 * user id 1, then dispatches a task or drives the friend actions of an injected
 * FriendsListFragment, and finally reads what ApiServer recorded in `server.state`. Because
 * dispatch finishes before it returns, every assertion can follow its call directly. The Realm is
 * emptied in init and closed after each test, so no rows carry over between tests.
 */
package app.task

import app.db.realm.AppRealmProvider
import app.friend.task.PickWinnerTask
import app.userdata.AccessTokenStore
import app.userdata.UserPreferences
import com.obrivio.fanblitz.AppTestBase
import com.obrivio.fanblitz.AppTestRunner
import com.obrivio.fanblitz.service.model.GameModel
import com.obrivio.fanblitz.service.model.UserModel
import com.obrivio.fanblitz.view.ui.MainApplication
import com.obrivio.fanblitz.view.ui.friends.FriendsListFragment
import io.realm.RealmModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The real app's dispatcher and tasks against the server stand-in, Ann (user 1) signed in; tasks run
 * on the calling thread.
 */
@RunWith(AppTestRunner::class)
class ActionDispatcherTest : AppTestBase(synchronousTasks = true) {
    /**
     * The preferences given to the provider have userId 1, the same user whose token init stores.
     */
    private val realm = AppRealmProvider(UserPreferences(prefs).apply { userId = 1 }).openRealm()
    private val dispatcher = ActionDispatcher.getInstance()

    init {
        // With this token, requests are made as user 1, so the expected pairs such as (1, "home")
        // and (3 to 1) hold.
        AccessTokenStore(prefs).accessToken = "token-ann"
        // Empties the store, so each test sees only the models it stores itself.
        realm.executeTransaction { it.deleteAll() }
    }

    @After fun stop() {
        realm.close()
    }

    /**
     * copyToRealmOrUpdate replaces a row that has the same primary key, so storing a model twice
     * leaves one row. The delete test's second half relies on this.
     */
    private fun store(model: RealmModel) = realm.executeTransaction { it.copyToRealmOrUpdate(model) }

    /**
     * Stores game [gameId] as picked, with the home side chosen. The server is later expected to
     * hold "home" for that game.
     */
    private fun pickHome(gameId: Int) = store(GameModel(gameId).apply { picked_winner = true; user_picked_home = true })

    /**
     * Each pick for game 3 as a (user id, side) pair, for example [(1, "home")] after one accepted
     * pick.
     */
    private fun picksOfGame3() = server.state.picks.filter { it.game_id == 3 }.map { it.user_id to it.home_or_away }

    @Test fun aDispatchedPickIsStoredOnTheServer() {
        pickHome(3)
        dispatcher.dispatch(PickWinnerTask(3))
        assertEquals(listOf(1 to "home"), picksOfGame3())
    }

    @Test fun aPickThatFailsStaysPendingUntilDispatchPending() {
        pickHome(3)
        // Every request is now answered with 503, so the dispatch fails and the server records no
        // pick.
        server.failWith = 503
        dispatcher.dispatch(PickWinnerTask(3))
        assertTrue(picksOfGame3().isEmpty())

        server.failWith = null
        // Failures are off again, and dispatchPending(null) delivers the pick. This shows that the
        // failed task was kept and not dropped.
        dispatcher.dispatchPending(null)
        assertEquals(listOf(1 to "home"), picksOfGame3())
    }

    /** The friend actions as the friends list screen is given them. */
    private fun screen() = FriendsListFragment().also { (app as MainApplication).component.inject(it) }

    @Test fun undoingADeleteSendsNothingAndADeleteLeftToFinishIsSent() {
        store(UserModel(2, "Ben"))
        val delete = screen().deleteFriendOrRequestDelayedAction
        delete.selectFriend(2)
        delete.deleteFriend()
        // After deleteFriend, finishDelete(false) sends nothing. Even after dispatchPending the
        // server keeps its one friendship, and user 2's row keeps its name.
        delete.finishDelete(false)
        dispatcher.dispatchPending(null)
        assertEquals(1, server.state.friends.size)
        assertEquals("Ben", realm.where(UserModel::class.java).equalTo("id", 2).findFirst()!!.first_name)
        // An undo after a refresh has stored the friend again keeps one row.
        delete.selectFriend(2)
        store(UserModel(2, "Ben"))
        delete.deleteFriend()

        // This time finishDelete follows selectFriend with no deleteFriend in between, and the
        // delete reaches the server without dispatchPending.
        delete.selectFriend(2)
        delete.finishDelete(false)
        assertTrue(server.state.friends.isEmpty())
    }

    @Test fun undoingAnAcceptSendsNothingAndAnAcceptLeftToFinishIsSent() {
        store(UserModel(3, "Cara", pending = true))
        val accept = screen().acceptFriendRequestAction
        accept.sendRequest(3)
        accept.cancelRequest()
        // cancelRequest before finishRequest(false) sends nothing: the request from user 3 to user
        // 1 stays on the server, and the local row stays pending.
        accept.finishRequest(false)
        dispatcher.dispatchPending(null)
        assertEquals(listOf(3 to 1), server.state.requests.map { it.from to it.to })
        assertTrue(realm.where(UserModel::class.java).equalTo("id", 3).findFirst()!!.pending)

        accept.sendRequest(3)
        // Without a cancel, finishing sends the accept at once. The request is removed and a
        // second friendship joins the server's one.
        accept.finishRequest(false)
        assertTrue(server.state.requests.isEmpty())
        assertEquals(2, server.state.friends.size)
    }
}
