/*
 * Adapts an Android SQLiteStatement to SqlStatement by passing insert and update/delete calls
 * straight through.
 */
package app.core

import android.database.sqlite.SQLiteStatement

internal class SqliteStatementWrapper(private val statement: SQLiteStatement) : StatementWrapper(statement), SqlStatement {
    override fun executeInsert(): Long = statement.executeInsert()

    override fun executeUpdateDelete(): Int = statement.executeUpdateDelete()
}
