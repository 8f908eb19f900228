// A small working replacement for Anko's SQLite helpers, which no registry serves: only the members
// this app calls, running real SQL through android.database.sqlite. A `{name}` in a where clause
// becomes a bound `?` parameter, so no value is spliced into SQL.
package org.jetbrains.anko.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Unlike Anko's helper, whose use closes the database when the outermost use ends, this helper's
 * use never closes it.
 */
abstract class ManagedSQLiteOpenHelper(ctx: Context, name: String?, factory: SQLiteDatabase.CursorFactory?, version: Int) :
    SQLiteOpenHelper(ctx, name, factory, version) {

    /** Runs [f] on the writable database, which stays open for the next call. */
    fun <T> use(f: SQLiteDatabase.() -> T): T = writableDatabase.f()
}

interface MapRowParser<out T> {
    fun parseRow(columns: Map<String, Any?>): T
}

fun SQLiteDatabase.createTable(tableName: String, ifNotExists: Boolean, vararg columns: Pair<String, SqlType>) {
    val ifNot = if (ifNotExists) "IF NOT EXISTS " else ""
    execSQL("CREATE TABLE $ifNot`$tableName` (${columns.joinToString { "${it.first} ${it.second}" }})")
}

fun SQLiteDatabase.insert(tableName: String, vararg values: Pair<String, Any?>): Long =
    insert(tableName, null, values.toContentValues())

fun SQLiteDatabase.delete(tableName: String, whereClause: String = "", vararg args: Pair<String, Any>): Int {
    val (where, whereArgs) = bindArguments(whereClause, args)
    return delete(tableName, where.ifEmpty { null }, whereArgs)
}

fun SQLiteDatabase.update(tableName: String, vararg values: Pair<String, Any?>) = UpdateQueryBuilder(this, tableName, values)

fun SQLiteDatabase.select(tableName: String, vararg columns: String): SelectQueryBuilder =
    AndroidSdkDatabaseSelectQueryBuilder(this, tableName).columns(*columns)

class UpdateQueryBuilder(private val db: SQLiteDatabase, private val tableName: String, private val values: Array<out Pair<String, Any?>>) {
    private var where: String? = null
    private var whereArgs: Array<String>? = null

    fun whereArgs(select: String, vararg args: Pair<String, Any>): UpdateQueryBuilder {
        bindArguments(select, args).let { where = it.first; whereArgs = it.second }
        return this
    }

    fun exec(): Int = db.update(tableName, values.toContentValues(), where, whereArgs)
}

/** The concrete [SelectQueryBuilder]: it runs through SQLiteDatabase.query. */
class AndroidSdkDatabaseSelectQueryBuilder(private val db: SQLiteDatabase, tableName: String) : SelectQueryBuilder(tableName) {
    override fun execQuery(distinct: Boolean, table: String, columns: Array<String>, selection: String?, selectionArgs: Array<String>?,
                           groupBy: String, having: String?, orderBy: String, limit: String?): Cursor =
        db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit)
}

/** Hands each row, as a map from column name to value, to [parser]. */
fun <T : Any> SelectQueryBuilder.parseList(parser: MapRowParser<T>): List<T> = exec {
    val rows = ArrayList<T>()
    // Every value is read with getString, so numbers arrive as strings; Anko's parser gives Long,
    // Double, String or ByteArray depending on the column's type.
    while (moveToNext()) rows.add(parser.parseRow((0 until columnCount).associate { getColumnName(it) to getString(it) }))
    rows
}

private fun bindArguments(whereClause: String, args: Array<out Pair<String, Any>>): Pair<String, Array<String>> {
    val values = args.toMap()
    val bound = ArrayList<String>()
    val where = Regex("\\{(\\w+)\\}").replace(whereClause) { bound.add(values.getValue(it.groupValues[1]).toString()); "?" }
    return where to bound.toTypedArray()
}

/**
 * Every value is stored as its toString, whereas Anko puts numbers into ContentValues as numbers.
 */
private fun Array<out Pair<String, Any?>>.toContentValues() =
    ContentValues().also { values -> forEach { (column, value) -> values.put(column, value?.toString()) } }

/** Runs [code] in one transaction: committed when [code] returns, rolled back when it throws. */
fun SQLiteDatabase.transaction(code: SQLiteDatabase.() -> Unit) {
    beginTransaction()
    try {
        code()
        setTransactionSuccessful()
    } finally {
        endTransaction()
    }
}
