// Stand-in for Anko's SQLite row parser interface (Anko is not served).
package org.jetbrains.anko.db

interface RowParser<out T> {
    fun parseRow(columns: Array<Any?>): T
}
