package b.c.b

import android.database.Cursor

/**
 * Collects the parts of a SELECT and hands them to the abstract a(...) for execution.
 */
abstract class h(tableName: String) {
    /** WHERE clause, passed on only when [g] is set. */
    private var i: String? = null
    /** Whether [i] is passed to the query. */
    private var g: Boolean = false
    /** WHERE arguments, passed on only when both [g] and [h] are set. */
    private var j: Array<String>? = null
    /** Whether [j] is passed to the query. */
    private var h: Boolean = false
    /** Selected columns. */
    private val a = ArrayList<String>()
    /** DISTINCT flag. */
    private var d: Boolean = false
    /** GROUP BY values. */
    private val b = ArrayList<String>()
    /** HAVING clause. */
    private var e: String? = null
    /** ORDER BY values. */
    private val c = ArrayList<String>()
    /** LIMIT clause. */
    private var f: String? = null
    /** Name of the queried table. */
    private val k: String = tableName

    /**
     * Runs the query and returns [Cursor].
     */
    fun a(): Cursor {
        // Arguments go through only together with their clause; empty GROUP BY and ORDER BY lists
        // are passed as "" rather than null.
        val query = a(d, k, a.toTypedArray(),
                if (g) i else null,
                if (g && h) j else null,
                b.joinToString(separator = ", "),
                e, c.joinToString(separator = ", "),
                f
                )
        return query
    }

    /**
     * Runs the query, passes the cursor to [f] and closes the cursor afterwards.
     */
    fun <T> a(f: Cursor.() -> T): T {
        val cursor = a()
        try {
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
    protected abstract fun a(distinct: Boolean, table: String, columns: Array<String>,
                                    selection: String?, selectionArgs: Array<String>?, groupBy: String,
                                    having: String?, orderBy: String, limit: String?
    ): Cursor

    //region fluent methods

    /**
     * Adds columns to the SELECT clause.
     */
    fun a(vararg names: String): h {
        // Columns accumulate across calls and duplicates are kept.
        a.addAll(names)
        return this
    }

    //endregion
}
