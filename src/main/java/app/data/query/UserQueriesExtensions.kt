/*
 * Builds Realm queries over the user tables: the logged-in user, single users by id or friend
 * code, suggested users, invite contacts, and accepted friends and pending requests in id windows.
 * An accepted friend is a row with pending and suggested both false, and a request is a pending
 * row. Some functions are extensions on UserQueries and others take it as their first parameter.
 */
package app.data.query

import com.obrivio.fanblitz.service.model.InviteUserModel
import com.obrivio.fanblitz.service.model.LoggedInUserModel
import com.obrivio.fanblitz.service.model.UserModel
import io.realm.Realm
import io.realm.RealmQuery
import io.realm.Sort

/**
 * These return queries, not results, so callers choose findFirst, findAll or async variants.
 */
fun UserQueries.getLoggedInUserById(realm: Realm, userId: Int): RealmQuery<LoggedInUserModel> {
    return realm.where(LoggedInUserModel::class.java).equalTo("id", userId)
}

/**
 * Returns a live query, so results read from it are tied to this realm, unlike those of
 * getUserCopy below.
 */
fun getUserById(queries: UserQueries, realm: Realm, userId: Int): RealmQuery<UserModel> {
    return realm.where(UserModel::class.java).equalTo("id", userId)
}

/**
 * copyFromRealm gives a detached copy that stays usable after this realm closes; null when no user
 * has the id.
 */
fun getUserCopy(queries: UserQueries, realm: Realm, userId: Int): UserModel? {
    // findFirst runs synchronously on the calling thread.
    return realm.where(UserModel::class.java).equalTo("id", userId).findFirst()
        ?.let { realm.copyFromRealm(it) }
}

/**
 * The friend code must match exactly, including case.
 */
fun UserQueries.getUserByFriendCode(realm: Realm, code: String): RealmQuery<UserModel> {
    return realm.where(UserModel::class.java).equalTo("friend_code", code)
}

/**
 * Keeps suggested users apart from friends: getFriends and getFriendsRange exclude rows with
 * suggested = true.
 */
fun UserQueries.getAllSuggestedFriends(realm: Realm): RealmQuery<UserModel> {
    return realm.where(UserModel::class.java)
        .equalTo("suggested", true)
        .sort("first_name", Sort.ASCENDING)
}

/**
 * Unlike getFriends, this query is neither sorted nor limited; only the id window bounds the page.
 */
fun getFriendsRange(
    queries: UserQueries,
    realm: Realm,
    fromId: Int,
    toId: Int,
    currentUserId: Int
): RealmQuery<UserModel> {
    // between is inclusive at both ends, so fromId 1 and toId 10 cover ids 1 to 10, minus the
    // current user if inside.
    return realm.where(UserModel::class.java)
        .between("id", fromId, toId)
        .notEqualTo("id", currentUserId)
        .equalTo("pending", false)
        .equalTo("suggested", false)
}

/**
 * Unlike getFriendRequests, this does not exclude suggested rows.
 */
fun getFriendRequestsRange(
    queries: UserQueries,
    realm: Realm,
    fromId: Int,
    toId: Int
): RealmQuery<UserModel> {
    // Same inclusive id range as getFriendsRange, but keeps only pending rows.
    return realm.where(UserModel::class.java)
        .between("id", fromId, toId)
        .equalTo("pending", true)
}

/**
 * userId is the lowest id to include. Example: with ids 4, 5, 7, 9 and 12, userId 5, current user
 * 7 and limit 3, the result is 5, 9 and 12.
 */
fun UserQueries.getFriends(
    realm: Realm,
    userId: Int,
    limit: Long,
    currentUserId: Int
): RealmQuery<UserModel> {
    // The limit is applied after the ascending id sort, so the lowest ids are kept.
    return realm.where(UserModel::class.java)
        .greaterThanOrEqualTo("id", userId)
        .equalTo("pending", false)
        .equalTo("suggested", false)
        .notEqualTo("id", currentUserId)
        .sort("id", Sort.ASCENDING)
        .limit(limit)
}

/**
 * Uses the same id floor and limit as getFriends but keeps pending, non-suggested rows, and it
 * does not exclude the current user.
 */
fun UserQueries.getFriendRequests(realm: Realm, userId: Int, limit: Long): RealmQuery<UserModel> {
    return realm.where(UserModel::class.java)
        .greaterThanOrEqualTo("id", userId)
        .equalTo("pending", true)
        .equalTo("suggested", false)
        .sort("id", Sort.ASCENDING)
        .limit(limit)
}

/**
 * Invite contacts live in their own InviteUserModel table, ordered by contact_name.
 */
fun UserQueries.getAllInviteUsers(realm: Realm): RealmQuery<InviteUserModel> {
    return realm.where(InviteUserModel::class.java)
        .sort("contact_name", Sort.ASCENDING)
}
