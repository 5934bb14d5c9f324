/*
 * Sends the user's home-or-away pick for one game to the backend. The game id comes from dataId,
 * and the pick is read from the locally stored game. The Realm is closed before the blocking
 * network call, so no database handle is held during I/O. The result is SUCCESSFUL or FAILED from
 * the processed response.
 */
package app.friend.task

import app.network.ApiService
import app.db.realm.AppRealmProvider
import app.data.query.QueryFactory
import app.core.support.ApiResultProcessor
import app.task.AbstractTask
import app.task.state.Outcome
import com.obrivio.fanblitz.service.vo.request.PickWinnerRequestBody
import com.obrivio.fanblitz.view.ui.MainApplication
import javax.inject.Inject

class PickWinnerTask (id: Int) : AbstractTask(
        false,
        id.toString(),
        null,
        TASK_TAG) {

    @Inject lateinit var service: ApiService
    @Inject lateinit var realmInstanceManager: AppRealmProvider
    @Inject lateinit var queryFactory: QueryFactory
    @Inject lateinit var responseProcessor: ApiResultProcessor

    override fun buildResult(): Outcome {
        (MainApplication.appContext as MainApplication)
                .component
                .inject(this)

        // Get the picks chosen by the user
        val realm = realmInstanceManager.openRealm()
        // Declared outside the try so the plain values outlive the closed Realm; a managed Realm
        // object can no longer be read once its Realm is closed.
        val winnerId: Int
        val isHome: Boolean
        try {
            val gameId = dataId!!.toInt()
            // A game missing from the local database throws NullPointerException here; the realm is
            // closed all the same.
            val game = queryFactory.createGameQueries(realm)
                    .getGameById(gameId)!!
            // winnerId takes the game's id, not a team id; the chosen side is sent separately as
            // winnerTeam.
            winnerId = game.id
            isHome = game.user_picked_home
        } finally {
            realm.close()
        }

        // Send the results to the backend
        val winnerTeam = if (isHome) "home" else "away"
        // Blocks until the call completes; a network error is rethrown by blockingGet instead of
        // becoming FAILED.
        val hasError = service.pickWinner(PickWinnerRequestBody(winnerId, winnerTeam))
                .map { result -> responseProcessor.processResult(result) }
                .blockingGet()
                .hasError()

        return if (hasError) {
            Outcome.FAILED
        } else {
            Outcome.SUCCESSFUL
        }
    }

    companion object Factory {
        private const val TASK_TAG = "Winner of game choice"

        fun create(): PickWinnerTask {
            return PickWinnerTask(0)
        }
    }
}
