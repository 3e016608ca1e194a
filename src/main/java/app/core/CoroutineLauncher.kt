/*
 * Coroutine builders called in the compiled shape of kotlinx's defaults: a null context or start
 * with its bit set in the mask (1 = context, 2 = start) means the builder's default. Also the
 * Room suspend/Flow entry points the DAOs call.
 */
package app.core

import android.os.CancellationSignal
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import java.util.concurrent.Callable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

object CoroutineLauncher {
    private fun contextOf(context: CoroutineContext?, mask: Int): CoroutineContext =
        if (mask and 1 != 0 || context == null) EmptyCoroutineContext else context

    private fun startOf(start: CoroutineStart?, mask: Int): CoroutineStart =
        if (mask and 2 != 0 || start == null) CoroutineStart.DEFAULT else start

    fun launch(
        scope: CoroutineScope,
        context: CoroutineContext?,
        start: CoroutineStart?,
        block: suspend CoroutineScope.() -> Unit,
        mask: Int = 3,
    ): Job = scope.launch(contextOf(context, mask), startOf(start, mask), block)

    fun <T> async(
        scope: CoroutineScope,
        context: CoroutineContext?,
        block: suspend CoroutineScope.() -> T,
        mask: Int = 3,
    ): Deferred<T> = scope.async(contextOf(context, mask), CoroutineStart.DEFAULT, block)

    fun <T> startAsync(
        scope: CoroutineScope,
        context: CoroutineContext?,
        block: suspend CoroutineScope.() -> T,
        mask: Int = 3,
    ): Deferred<T> = async(scope, context, block, mask)

    suspend fun <T> withContext(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T =
        kotlinx.coroutines.withContext(context, block)

    suspend fun <T> runOn(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T =
        kotlinx.coroutines.withContext(context, block)

    /** A supervisor job, so one failing child does not cancel the scope's other work. */
    fun defaultContext(): CoroutineContext = SupervisorJob()

    /** Runs a write DAO call in a transaction off the calling thread. */
    suspend fun <R> execute(db: RoomDatabase, block: Callable<R>): R =
        CoroutinesRoom.execute(db, true, block)

    /** Runs a read DAO call that the signal cancels when the caller is cancelled. */
    suspend fun <R> executeWithSignal(db: RoomDatabase, signal: CancellationSignal, block: Callable<R>): R =
        CoroutinesRoom.execute(db, false, signal, block)

    fun <R> createFlow(db: RoomDatabase, inTransaction: Boolean, tableNames: Array<String>, block: Callable<R>): Flow<R> =
        CoroutinesRoom.createFlow(db, inTransaction, tableNames, block)
}
