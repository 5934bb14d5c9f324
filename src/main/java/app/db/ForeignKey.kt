/*
 * Renders an SQLite foreign-key clause, which SQLite enforces only on connections where
 * foreign-key constraints are enabled.
 */
package app.db

/**
 * A column that refers to another table's column; rows go when the row they refer to goes.
 */
class ForeignKey(val column: String, val references: Pair<String, String>) {
    fun toSql(): String =
        "FOREIGN KEY($column) REFERENCES ${references.first}(${references.second}) ON DELETE CASCADE"
}
