/*
 * Checks the Realm store opened by AppRealmProvider. Stores written directly at an old schema
 * version must open through the provider with their fields migrated. Two Realm instances opened
 * for the same user must see each other's commits. The provider picks the store by
 * UserPreferences.userId, so each test sets that id before opening.
 */
package app.db

import android.app.Application
import android.content.Context
import app.db.realm.AppRealmProvider
import app.userdata.UserPreferences
import com.obrivio.fanblitz.service.model.GameModel
import com.obrivio.fanblitz.service.model.LeaderboardModel
import com.obrivio.fanblitz.service.model.LoggedInUserModel
import com.obrivio.fanblitz.service.model.UserModel
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmModel
import io.realm.Sort
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RealmStoreTest {
    /**
     * A separate preferences file, so the user id set here does not touch the default preferences.
     */
    private val user = UserPreferences(RuntimeEnvironment.getApplication().getSharedPreferences("realm", Context.MODE_PRIVATE))

    /**
     * Writes rows into a Realm file named after the user id at the given schema version, then
     * closes it so the provider later finds a store at that older version.
     */
    private fun openOldStore(userId: Int, version: Long, vararg rows: RealmModel) {
        val realm = Realm.getInstance(RealmConfiguration.Builder().name("$userId.realm").schemaVersion(version).build())
        realm.executeTransaction { r -> rows.forEach { r.copyToRealm(it) } }
        realm.close()
    }

    /**
     * The values let the checks tell a kept field (game_week) from ones reset by migration
     * (phone_number_added, pending and suggested, all written as true).
     */
    private fun rows() = listOf(GameModel(1, game_week = "7"), LeaderboardModel(1, game_week = "3"),
            LoggedInUserModel(50, email = null, phone_number_added = true), UserModel(2, pending = true).apply { suggested = true })

    @Test fun migrationsTakeAStoreFromAnOldVersionToTheCurrentOne() {
        openOldStore(50, 0, *rows().toTypedArray())
        openOldStore(53, 3, *rows().toTypedArray())

        user.userId = 50
        val fromZero = AppRealmProvider(user).openRealm()
        assertEquals("7", fromZero.where(GameModel::class.java).findFirst()!!.game_week)
        assertEquals("3", fromZero.where(LeaderboardModel::class.java).findFirst()!!.game_week)
        val loggedIn = fromZero.where(LoggedInUserModel::class.java).findFirst()!!
        // Fields written as true at version 0 come back false after migration, and email stays
        // null.
        assertFalse(loggedIn.phone_number_added)
        assertNull(loggedIn.email)
        val friend = fromZero.where(UserModel::class.java).findFirst()!!
        assertFalse(friend.pending || friend.suggested)

        user.userId = 53
        val fromThree = AppRealmProvider(user).openRealm()
        // When migrating from version 3, pending keeps its true value.
        assertTrue(fromThree.where(UserModel::class.java).findFirst()!!.pending)
        assertNull(fromThree.where(LoggedInUserModel::class.java).findFirst()!!.email)
    }

    @Test fun twoRealmsOfOneUserSeeEachOthersCommits() {
        user.userId = 60
        val reader = AppRealmProvider(user).openRealm()
        val writer = AppRealmProvider(user).openRealm()
        // A live query on the reader, sorted by id; its Flowable emits the current list at
        // subscription and again after each commit.
        val friends = reader.where(UserModel::class.java).sort("id", Sort.ASCENDING).findAll()
        val names = friends.asFlowable().map { users -> users.map { it.first_name } }.test()

        writer.executeTransaction { it.copyToRealmOrUpdate(UserModel(1, "Ann")) }
        writer.executeTransaction { it.copyToRealmOrUpdate(listOf(UserModel(2, "Bob"), UserModel(1, "Anne"))) }
        val detached = reader.copyFromRealm(friends[0])
        // The reader's own write changes no name but still makes the Flowable emit, which produces
        // the repeated list of Anne and Bob.
        reader.executeTransaction { friends[0].pending = true }
        // A detached copy lies outside the Realm, so renaming it causes no emission and no stored
        // change.
        detached.first_name = "Detached"

        // Four emissions: the empty list at subscription, then one after each of the three
        // commits.
        names.assertValues(emptyList(), listOf("Ann"), listOf("Anne", "Bob"), listOf("Anne", "Bob"))
        val pending = writer.where(UserModel::class.java).equalTo("pending", true).findAll()
        assertEquals(listOf("Anne"), pending.map { it.first_name })
        writer.executeTransaction { pending.deleteAllFromRealm() }
        // friends is a live result, so the writer's delete shows up here and only Bob remains.
        assertEquals(listOf("Bob"), friends.map { it.first_name })
    }
}
