// Stand-in for Realm's RealmQuery and RealmResults: conditions are tested on the store's model
// instances; sort, distinct and limit apply in the order they are called. Results are live: they run
// their query again after each write, and asFlowable() emits them again after each commit.
package io.realm

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

class RealmQuery<E : RealmModel> internal constructor(private val store: Store, private val clazz: Class<E>) {
    private val conditions = ArrayList<(Any) -> Boolean>()
    private val steps = ArrayList<(List<E>) -> List<E>>()

    private fun where(field: String, test: (Any?) -> Boolean) = apply { conditions += { test(valueAt(it, field)) } }

    @Suppress("UNCHECKED_CAST")
    private fun compared(field: String, value: Any, test: (Int) -> Boolean) =
        where(field) { it != null && test((it as Comparable<Any>).compareTo(value)) }

    fun equalTo(field: String, value: Any?) = where(field) { it == value }
    fun notEqualTo(field: String, value: Any?) = where(field) { it != value }
    /**
     * Any Comparable value is accepted here, strings too, while Realm offers these comparisons for
     * numeric and date fields.
     */
    fun greaterThan(field: String, value: Any) = compared(field, value) { it > 0 }
    fun greaterThanOrEqualTo(field: String, value: Any) = compared(field, value) { it >= 0 }
    fun lessThan(field: String, value: Any) = compared(field, value) { it < 0 }
    fun lessThanOrEqualTo(field: String, value: Any) = compared(field, value) { it <= 0 }
    fun between(field: String, from: Any, to: Any) = compared(field, from) { it >= 0 }.compared(field, to) { it <= 0 }

    fun sort(field: String, sortOrder: Sort) = apply {
        val order = compareBy<E> { valueAt(it, field) as Comparable<*>? }
        steps += { rows -> rows.sortedWith(if (sortOrder == Sort.DESCENDING) order.reversed() else order) }
    }

    fun distinct(field: String) = apply { steps += { rows -> rows.distinctBy { valueAt(it, field) } } }
    fun limit(limit: Long) = apply { steps += { rows -> rows.take(limit.toInt()) } }

    fun findAll() = RealmResults(this, store)
    /**
     * Runs at once here; in Realm an async query loads on a background thread, and its results
     * start empty and not loaded.
     */
    fun findAllAsync() = findAll()
    fun findFirst(): E? = run().firstOrNull()
    fun count(): Long = run().size.toLong()

    @Suppress("UNCHECKED_CAST")
    internal fun run(): List<E> = synchronized(store) {
        val rows = store.tables[clazz].orEmpty().filter { row -> conditions.all { it(row) } } as List<E>
        steps.fold(rows) { result, step -> step(result) }
    }
}

class RealmResults<E : RealmModel> internal constructor(private val query: RealmQuery<E>, private val store: Store) : AbstractList<E>() {
    private var seen = -1
    private var rows = emptyList<E>()

    private fun rows(): List<E> {
        val changes = store.changes
        if (changes != seen) {
            rows = query.run()
            seen = changes
        }
        return rows
    }

    override val size get() = rows().size
    override fun get(index: Int) = rows()[index]
    override fun iterator() = rows().iterator()

    /** The stand-in loads results at once, so they are always loaded. */
    val isLoaded get() = true

    fun deleteAllFromRealm(): Boolean = rows().onEach { (it as RealmObject).deleteFromRealm() }.isNotEmpty()

    fun asFlowable(): Flowable<RealmResults<E>> = Flowable.create({ emitter ->
        val listener = { emitter.onNext(this) }
        store.listeners += listener
        emitter.setCancellable { store.listeners -= listener }
        emitter.onNext(this)
    }, BackpressureStrategy.LATEST)
}
