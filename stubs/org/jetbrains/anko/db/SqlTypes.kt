// Part of the replacement for Anko's SQLite helpers (see Database.kt): the column types and
// modifiers that createTable writes, joined by plus.
package org.jetbrains.anko.db

class SqlType(private val sql: String) {
    operator fun plus(modifier: SqlType) = SqlType("$sql $modifier")

    override fun toString() = sql
}

val INTEGER = SqlType("INTEGER")
val TEXT = SqlType("TEXT")
val PRIMARY_KEY = SqlType("PRIMARY KEY")
val AUTOINCREMENT = SqlType("AUTOINCREMENT")
