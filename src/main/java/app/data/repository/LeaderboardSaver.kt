/*
 * Realm transaction that upserts a response's leaderboards and game weeks, writing through the
 * Realm given at construction rather than the callback's.
 */
package app.data.repository

import com.obrivio.fanblitz.service.vo.response.GetLeaderboardsResponseVo
import io.realm.Realm

internal class LeaderboardSaver(private val realm: Realm, private val response: GetLeaderboardsResponseVo) :
    Realm.Transaction {

    override fun execute(transactionRealm: Realm) {
        realm.insertOrUpdate(response.leaderboards)
        realm.insertOrUpdate(response.game_weeks)
    }
}
