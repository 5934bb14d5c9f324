package app.db.migration

import io.realm.RealmSchema

/**
 * Its position in AppRealmProvider's list sets which version it upgrades from.
 */
interface Migration {
    /**
     * Performs the database schema migration for this version only.
     *
     * This is invoked once per migration step (version N -> N+1), so migrations
     * should only handle their own changes and start from a known previous
     * version state.
     */
    fun migrate(schema: RealmSchema)
}
