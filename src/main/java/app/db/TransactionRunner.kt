/*
 * Runs caller blocks inside SQLite transactions on the connection of a DatabaseHolder, and runs
 * single prepared statements outside of them. withTransaction hands off to runTransaction, which
 * begins a transaction whose kind is chosen by the TransactionType and then passes control to
 * runBlockInTransaction. That method marks the transaction successful only when the block returns
 * normally, and it ends the transaction whether the block returns or throws. Statements prepared
 * by runOnDatabase are closed by use once the block returns or throws.
 */
package app.db

import android.database.sqlite.SQLiteDatabase

import app.access.ConnectionAccess
import app.access.TransactionScope

import app.driver.DatabaseConnection

import app.sqlite.ConnectionHolder

import app.transaction.TransactionExecutor
import app.transaction.TransactionType

import java.lang.reflect.Method

class TransactionRunner(
    @JvmField val database: DatabaseHolder,
) : TransactionExecutor, ConnectionAccess {
    override suspend fun inTransaction(): Boolean = database.connection.inTransaction()

    /**
     * db exposes the same holder that was passed in, so ConnectionAccess callers and this runner
     * share one connection.
     */
    override val db: DatabaseConnection = database

    override suspend fun <R> withTransaction(type: TransactionType, block: suspend (TransactionScope) -> R): R =
        runTransaction(type, block)

    override suspend fun <R> runOnDatabase(sql: String, block: (StatementHolder) -> R): R = database.prepare(sql).use {
        block(it)
    }

    suspend fun <R> runTransaction(type: TransactionType, block: suspend (TransactionScope) -> R): R {
        val holder = database.connection
        holder.inTransaction()
        when (type) {
            TransactionType.DEFERRED -> {
                val conn: SQLiteDatabase = holder.database
                // Uses the reflected session methods when both are available, else a plain transaction.
                if ((ConnectionHolder.compatMinorVersion.value as Method?) != null &&
                    (ConnectionHolder.runtimeMajor.value as Method?) != null
                ) {
                    val getter = ConnectionHolder.compatMinorVersion.value as Method
                    val setter = ConnectionHolder.runtimeMajor.value as Method
                    // If the reflected call returns null, checkNotNull throws
                    // IllegalStateException before the getter runs.
                    val compatInfo = setter.invoke(conn)
                    getter.invoke(checkNotNull(compatInfo), 0, null, 0, null)
                } else {
                    holder.beginTransaction()
                }
            }
            TransactionType.IMMEDIATE -> {
                // IMMEDIATE maps to the non-exclusive begin, while EXCLUSIVE and the DEFERRED
                // fallback both use beginTransaction.
                holder.beginTransactionNonExclusive()
            }
            TransactionType.EXCLUSIVE -> {
                holder.beginTransaction()
            }
        }
        // This is reached after whichever begin the type selected.
        return runBlockInTransaction(holder, block)
    }

    private suspend fun <R> runBlockInTransaction(
        connection: ConnectionHolder,
        block: suspend (TransactionScope) -> R
    ): R {
        try {
            val invoker = TransactionScope(this, 2)
            val result = block.invoke(invoker)
            // This is reached only if block returns, so a throwing block ends the transaction
            // without the success mark.
            connection.setTransactionSuccessful()
            return result
        } finally {
            // This runs when block returns and when it throws.
            connection.endTransaction()
            connection.inTransaction()
        }
    }
}
