/*
 * Gathers the parts of a SELECT in fields and hands them all at once to execQuery, which a
 * subclass supplies to run the query. The fluent columns call fills the column list and returns
 * the same builder, so a caller can chain it and then call exec. exec reads every field when it is
 * called, not when a field was set. The block form of exec runs the query, gives the block the
 * cursor and then closes it, so the cursor must not outlive the block. With only columns set, the
 * query reads those columns of every row, without DISTINCT, HAVING or LIMIT.
 */
package org.jetbrains.anko.db

import android.database.Cursor

/**
 * Collects the parts of a SELECT and hands them to the abstract execQuery(...) for execution.
 */
abstract class SelectQueryBuilder(tableName: String) {
    /** WHERE clause, passed on only when [selectionApplied] is set. */
    private var selection: String? = null
    /** Whether [selection] is passed to the query. */
    private var selectionApplied: Boolean = false
    /** WHERE arguments, passed on only when both [selectionApplied] and [selectionArgsApplied] are set. */
    private var selectionArgs: Array<String>? = null
    /** Whether [selectionArgs] is passed to the query. */
    private var selectionArgsApplied: Boolean = false
    /** Selected columns. */
    private val columns = ArrayList<String>()
    /** DISTINCT flag. */
    private var distinct: Boolean = false
    /** GROUP BY values. */
    private val groupBy = ArrayList<String>()
    /** HAVING clause. */
    private var having: String? = null
    /** ORDER BY values. */
    private val orderBy = ArrayList<String>()
    /** LIMIT clause. */
    private var limit: String? = null
    /** Name of the queried table. */
    private val tableName: String = tableName

    /**
     * Runs the query and returns [Cursor].
     */
    fun exec(): Cursor {
        // Arguments go through only together with their clause; empty GROUP BY and ORDER BY lists
        // are passed as "" rather than null.
        return execQuery(distinct, tableName, columns.toTypedArray(),
                if (selectionApplied) selection else null,
                if (selectionApplied && selectionArgsApplied) selectionArgs else null,
                groupBy.joinToString(separator = ", "),
                having, orderBy.joinToString(separator = ", "),
                limit
                )
    }

    /**
     * Runs the query, passes the cursor to [f] and closes the cursor afterwards.
     */
    fun <T> exec(f: Cursor.() -> T): T {
        // Each call runs a fresh query, and this method owns the cursor it gets back, so it is the
        // one that must close it.
        val cursor = exec()
        try {
            // Whatever f returns is passed back as it is, so it must not be the cursor or anything
            // that still reads from it, because the cursor is closed next.
            return cursor.f()
        } finally {
            // The cursor is closed even when f throws, and a failing close is ignored so it never
            // replaces f's result or exception.
            try {
                cursor.close()
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Runs the query.
     */
    protected abstract fun execQuery(distinct: Boolean, table: String, columns: Array<String>,
                                    selection: String?, selectionArgs: Array<String>?, groupBy: String,
                                    having: String?, orderBy: String, limit: String?
    ): Cursor

    //region fluent methods

    /**
     * Adds columns to the SELECT clause.
     */
    fun columns(vararg names: String): SelectQueryBuilder {
        // Columns accumulate across calls and duplicates are kept.
        columns.addAll(names)
        // Returning the same builder lets select in Database.kt chain columns(*columns) and lets
        // its caller go on to exec.
        return this
    }

    //endregion
}
