// Stand-in for Realm's migration API (DynamicRealm, RealmSchema, RealmObjectSchema,
// DynamicRealmObject): each stored object is read into a row of named values, the schema calls
// change the rows, and the rows are written back into the objects when the migration ends.
package io.realm

class DynamicRealm internal constructor(store: Store) {
    val schema = RealmSchema(store)
}

class RealmSchema internal constructor(store: Store) {
    private val classes = store.tables.entries.associateTo(LinkedHashMap()) { (clazz, objects) ->
        clazz.simpleName to RealmObjectSchema(objects, fieldsOf(clazz).associateTo(HashMap()) { it.name to it.type })
    }

    fun get(className: String): RealmObjectSchema? = classes[className]

    fun create(className: String): RealmObjectSchema {
        require(className !in classes) { "Class already exists: $className" }
        return RealmObjectSchema(emptyList(), HashMap()).also { classes[className] = it }
    }

    internal fun commit() = classes.values.forEach { it.commit() }
}

class RealmObjectSchema internal constructor(private val objects: List<RealmObject>, private val types: MutableMap<String, Class<*>>) {
    private val rows = objects.map { obj -> fieldsOf(obj.javaClass).associateTo(HashMap<String, Any?>()) { it.name to it.get(obj) } }

    interface Function {
        fun apply(obj: DynamicRealmObject)
    }

    private fun field(name: String) = require(name in types) { "Field does not exist: $name" }

    /**
     * An existing field of the same name is overwritten here, while Realm throws
     * IllegalArgumentException.
     */
    fun addField(name: String, type: Class<*>) = apply {
        types[name] = type
        rows.forEach { it[name] = if (type.isPrimitive) blank(type) else null }
    }

    fun addRealmListField(name: String, type: Class<*>) = apply {
        types[name] = RealmList::class.java
        rows.forEach { it[name] = RealmList<Any?>() }
    }

    /** The stand-in keeps no indexes. */
    fun addIndex(name: String) = apply { field(name) }

    /** A field made required has its nulls replaced by its type's default, as Realm does. */
    fun setNullable(name: String, nullable: Boolean) = apply {
        field(name)
        if (!nullable) rows.forEach { if (it[name] == null) it[name] = blank(types[name]) }
    }

    fun removeField(name: String) = apply {
        field(name)
        types.remove(name)
        rows.forEach { it.remove(name) }
    }

    /**
     * A field already named `to` is overwritten here, while Realm throws instead.
     */
    fun renameField(from: String, to: String) = apply {
        field(from)
        types[to] = types.remove(from)!!
        rows.forEach { it[to] = it.remove(from) }
    }

    fun transform(function: Function) = apply { rows.forEach { function.apply(DynamicRealmObject(it)) } }

    internal fun commit() = objects.forEachIndexed { i, obj ->
        fieldsOf(obj.javaClass).filter { it.name in rows[i] }.forEach { it.set(obj, rows[i][it.name]) }
    }

    private fun blank(type: Class<*>?): Any? = when (type) {
        Int::class.javaPrimitiveType, Int::class.javaObjectType -> 0
        Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> false
        String::class.java -> ""
        else -> null
    }
}

class DynamicRealmObject internal constructor(private val row: MutableMap<String, Any?>) {
    /**
     * A missing field throws NoSuchElementException here, not Realm's IllegalArgumentException.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(fieldName: String): T = row.getValue(fieldName) as T

    fun set(fieldName: String, value: Any?) {
        require(fieldName in row) { "Field does not exist: $fieldName" }
        row[fieldName] = value
    }
}
