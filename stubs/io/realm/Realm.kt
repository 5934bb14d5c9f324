// Stand-in for Realm (io.realm.Realm, RealmConfiguration, RealmMigration, RealmModel, Sort): Realm's
// native library has no build for this host. Each configuration name is one in-memory store shared
// by every instance opened with it; managed objects are the model instances the store holds.
// Unlike Realm, a failed transaction is not rolled back, and change notices run on the committing thread.
package io.realm

import android.content.Context
import io.realm.annotations.PrimaryKey
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.concurrent.CopyOnWriteArrayList

interface RealmModel

enum class Sort { ASCENDING, DESCENDING }

interface RealmMigration {
    fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long)
}

class RealmConfiguration private constructor(
    internal val name: String, internal val schemaVersion: Long, internal val migration: RealmMigration?
) {
    class Builder {
        private var name = "default.realm"
        private var schemaVersion = 0L
        private var migration: RealmMigration? = null
        fun name(name: String) = apply { this.name = name }
        fun schemaVersion(schemaVersion: Long) = apply { this.schemaVersion = schemaVersion }
        fun migration(migration: RealmMigration) = apply { this.migration = migration }
        fun build() = RealmConfiguration(name, schemaVersion, migration)
    }
}

/**
 * Nothing here checks threads, while Realm throws when an instance or its objects are used on a
 * thread other than the one that opened it.
 */
class Realm private constructor(private val store: Store) {
    private var closed = false

    fun interface Transaction {
        fun execute(realm: Realm)
    }

    fun <E : RealmModel> where(clazz: Class<E>): RealmQuery<E> = RealmQuery(open(), clazz)

    fun executeTransaction(transaction: Transaction) {
        synchronized(store) {
            check(!open().inTransaction) { "The Realm is already in a write transaction" }
            store.inTransaction = true
            try {
                transaction.execute(this)
            } finally {
                store.inTransaction = false
                store.changes++
            }
        }
        store.listeners.forEach { it() }
    }

    fun close() {
        // Only this instance becomes unusable here; in Realm, closing the last instance also makes
        // its managed objects and results invalid.
        closed = true
    }

    fun <E : RealmModel> copyFromRealm(realmObject: E): E {
        require((realmObject as RealmObject).realmStore === store) { "Only valid managed objects can be copied from Realm." }
        return copyOf(realmObject) { copyFromRealm(it as RealmModel) }
    }

    fun <E : RealmModel> copyFromRealm(realmObjects: Iterable<E>): MutableList<E> = realmObjects.mapTo(ArrayList()) { copyFromRealm(it) }

    fun <E : RealmModel> copyToRealm(realmObject: E): E = open().manage(realmObject, update = false)

    fun <E : RealmModel> copyToRealmOrUpdate(realmObject: E): E {
        requireNotNull(primaryKey(realmObject.javaClass)) { "A RealmObject with no @PrimaryKey cannot be updated: ${realmObject.javaClass}" }
        return open().manage(realmObject, update = true)
    }

    fun <E : RealmModel> copyToRealmOrUpdate(realmObjects: Iterable<E>): List<E> = realmObjects.map { copyToRealmOrUpdate(it) }

    fun insertOrUpdate(objects: Collection<RealmModel>) {
        // An object without a @PrimaryKey throws here, while Realm's insertOrUpdate simply inserts
        // it.
        objects.forEach { copyToRealmOrUpdate(it) }
    }

    fun deleteAll() {
        open().checkWriting()
        store.tables.values.forEach { it.clear() }
        store.changes++
    }

    private fun open(): Store {
        check(!closed) { "This Realm instance has already been closed, making it unusable." }
        return store
    }

    companion object {
        private val stores = HashMap<String, Store>()

        /**
         * Does nothing here; the real Realm.init loads the native library and must run before any
         * other Realm call.
         */
        @JvmStatic
        fun init(context: Context) {
        }

        @JvmStatic
        fun getInstance(configuration: RealmConfiguration): Realm = synchronized(stores) {
            val store = stores.getOrPut(configuration.name) { Store(configuration.schemaVersion) }
            if (store.version < configuration.schemaVersion) {
                val migration = checkNotNull(configuration.migration) { "Migration is required: ${configuration.name}" }
                val dynamicRealm = DynamicRealm(store)
                migration.migrate(dynamicRealm, store.version, configuration.schemaVersion)
                dynamicRealm.schema.commit()
                store.version = configuration.schemaVersion
            }
            require(store.version == configuration.schemaVersion) { "Provided schema version is less than last set version." }
            Realm(store)
        }
    }
}

/** One configuration's data: a list of managed model instances per class. */
internal class Store(var version: Long) {
    val tables = LinkedHashMap<Class<*>, MutableList<RealmObject>>()
    val listeners = CopyOnWriteArrayList<() -> Unit>()
    var inTransaction = false
    /** Counts writes, so live results know when to run their query again. */
    var changes = 0

    fun checkWriting() = check(inTransaction) { "Cannot modify managed objects outside of a write transaction." }

    /** Copies a detached object (and the objects it links) into the store, matching on @PrimaryKey. */
    fun <E> manage(obj: E, update: Boolean): E {
        checkWriting()
        if ((obj as RealmObject).realmStore === this) return obj
        val table = tables.getOrPut(obj.javaClass) { ArrayList() }
        val key = primaryKey(obj.javaClass)
        val existing = key?.let { table.firstOrNull { row -> key.get(row) == key.get(obj) } }
        check(existing == null || update) { "Primary key value already exists: ${key!!.get(obj)}" }
        changes++
        val target = existing ?: obj.javaClass.getDeclaredConstructor().newInstance().also { it.realmStore = this; table += it }
        return copyOf(obj, target) { manage(it, update) }
    }
}

private val fields = HashMap<Class<*>, List<Field>>()

/** The persisted fields of a model class: its instance fields up to RealmObject. */
internal fun fieldsOf(clazz: Class<*>): List<Field> = synchronized(fields) {
    fields.getOrPut(clazz) {
        generateSequence(clazz) { it.superclass }.takeWhile { it != RealmObject::class.java && it != Any::class.java }
            .flatMap { it.declaredFields.asSequence() }.filter { !Modifier.isStatic(it.modifiers) }
            .onEach { it.isAccessible = true }.toList()
    }
}

internal fun primaryKey(clazz: Class<*>): Field? = fieldsOf(clazz).firstOrNull { it.isAnnotationPresent(PrimaryKey::class.java) }

/** Reads a field, or a link path such as "user.id"; a null link gives null. */
internal fun valueAt(obj: Any?, path: String): Any? = path.split('.').fold(obj) { o, name ->
    o?.let { fieldsOf(it.javaClass).firstOrNull { f -> f.name == name } ?: throw IllegalArgumentException("Invalid field: $name") }?.get(o)
}

/** Copies every field of source into target (a new instance by default), linked objects through link. */
@Suppress("UNCHECKED_CAST")
internal fun <E> copyOf(source: E, target: Any = (source as Any).javaClass.getDeclaredConstructor().newInstance(), link: (Any) -> Any): E {
    fieldsOf(target.javaClass).forEach { field ->
        field.set(target, when (val value = field.get(source)) {
            is RealmObject -> link(value)
            is RealmList<*> -> value.mapTo(RealmList<Any?>()) { if (it is RealmObject) link(it) else it }
            else -> value
        })
    }
    return target as E
}
