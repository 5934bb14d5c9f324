/*
 * Realm transaction that replaces the response user's friends list with a fresh RealmList of the
 * response's friends, then inserts or updates that user through the constructor's Realm.
 */
package app.data.repository

import com.obrivio.fanblitz.service.vo.response.GetCurrentlyLoggedInUserProfileResponseVo
import io.realm.Realm
import io.realm.RealmList

internal class UserProfileSaver(
    private val response: GetCurrentlyLoggedInUserProfileResponseVo,
    private val realm: Realm
) : Realm.Transaction {

    override fun execute(transactionRealm: Realm) {

        response.user.friends = RealmList()
        val friends = response.user.friends!!
        friends.addAll(response.friends)

        realm.copyToRealmOrUpdate(response.user)
    }
}
