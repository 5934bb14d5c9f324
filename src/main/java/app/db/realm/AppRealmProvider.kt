/*
 * Opens a per-user Realm whose schema version equals the number of registered migrations, and
 * upgrades older files by running each pending migration in list order. A migration's list index
 * is the version it starts from: entry i moves the schema from version i to i+1. New migrations
 * must therefore be appended and never reordered.
 */
package app.db.realm

import app.db.migration.EmailNullableMigration
import app.db.migration.GameMigration
import app.db.migration.InviteUserMigration
import app.db.migration.LoggedInUserMigration
import app.db.migration.Migration
import app.db.migration.SportMigration
import app.userdata.UserPreferences
import io.realm.DynamicRealm
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmMigration

open class AppRealmProvider(
    private val userManager: UserPreferences
) {

    companion object {
        /**
         * The migrations are added in order, oldest to newest.
         */
        private val migrations: List<Migration> = listOf(
            SportMigration(),
            GameMigration(),
            LoggedInUserMigration(),
            InviteUserMigration(),
            EmailNullableMigration(),
        )

        fun getMigrations(): List<Migration> {
            return migrations
        }

        fun getMigrationCount(): Long {
            return migrations.size.toLong()
        }
    }

    private object SchemaMigrator : RealmMigration {
        override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
            val schema = realm.schema
            var version = oldVersion

            while (version < newVersion) {
                // Example: a file at version 2, opened with count 5, runs indices 2, 3 and 4,
                // which are the LoggedInUser, InviteUser and EmailNullable migrations.
                val migration = getMigrations()[version.toInt()]
                migration.migrate(schema)
                version++
            }
        }
    }

    open fun openRealm(): Realm {
        // A null userId falls back to default.realm, and each user gets a separate file.
        val config = RealmConfiguration.Builder()
            .name("${userManager.userId ?: "default"}.realm")
            .schemaVersion(getMigrationCount())
            .migration(SchemaMigrator)
            .build()
        return Realm.getInstance(config)
    }
}
