// Stand-in for Realm's RealmObject: an instance held by a store is managed, any other is detached.
package io.realm

abstract class RealmObject : RealmModel {
    @Transient
    internal var realmStore: Store? = null

    fun deleteFromRealm() {
        val store = checkNotNull(realmStore) { "Object malformed: missing object in Realm." }
        store.checkWriting()
        store.tables.getValue(javaClass).removeAll { it === this }
        store.changes++
        realmStore = null
    }
}
