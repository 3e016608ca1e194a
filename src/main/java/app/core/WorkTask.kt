/*
 * Runs one of several jobs picked by kind, casting source and payload to the types that job needs,
 * so a mismatched pair throws ClassCastException. Kinds 0 and 3 persist settings while holding a
 * lock and return null. Kinds 1 and 2 hand a loader and its input to static helpers on
 * DataSourceBitmapLoader and return whatever those give back. Any other kind treats source as a
 * BaseResult and payload as a WorkRunner, updates the runner's stored spec state through its dao,
 * and returns a Boolean.
 */
package app.core

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import androidx.media3.datasource.DataSourceBitmapLoader
import java.io.IOException
import java.util.Objects
import java.util.concurrent.Callable

/**
 * A [Callable] that runs one of several tasks, chosen by [kind], on [source] and [payload].
 */
class WorkTask(
    val source: Any,
    val payload: Any,
    val kind: Int
) : Callable<Any?> {
    @Throws(IOException::class)
    override fun call(): Any? {
        return when (kind) {
            0 -> {
                val writer = source as ConfigWriter
                val settings = payload as ConfigData
                // Locking on writer.store keeps writers that lock the same store from overlapping,
                // and MODE_PRIVATE truncates the file, so each call replaces its whole contents
                // with the JSON text.
                synchronized(writer.store) {
                    writer.store.context.openFileOutput(writer.store.name, Context.MODE_PRIVATE)
                        .use { fos -> fos.write(settings.json.toString().toByteArray(Charsets.UTF_8)) }
                }
                return null
            }
            1 -> {
                // Kinds 1 and 2 only forward to the static a and c respectively, and their return
                // values become this call's result unchanged.
                val bitmapLoader = source as DataSourceBitmapLoader
                val data = payload as ByteArray
                DataSourceBitmapLoader.a(bitmapLoader, data)
            }
            2 -> {
                val bitmapLoader = source as DataSourceBitmapLoader
                val uri = payload as Uri
                DataSourceBitmapLoader.c(bitmapLoader, uri)
            }
            3 -> {
                val holder = source as RemoteConfigHolder
                val defaults = payload as TimedValue
                // Both keys go into one synchronous commit under storage.lock: the fetch timeout
                // is fixed at 60 and the minimum fetch interval is taken from defaults.timestamp.
                synchronized(holder.storage.lock) {
                    val editor: SharedPreferences.Editor = holder.storage.prefs.edit()
                    editor.putLong("fetch_timeout_in_seconds", 60).putLong(
                        "minimum_fetch_interval_in_seconds",
                        defaults.timestamp
                    ).commit()
                }
                return null
            }

            else -> {
                val handler = source as BaseResult
                // Holds EntryState.ENQUEUED, the state later given both to dependents whose
                // prerequisites are complete and to specs stopped by a StopRequest.
                val WORK_INFO_CLEANUP_TIMESTAMP = EntryState.ENQUEUED
                payload as WorkRunner
                return if (handler is ResultHolder) {
                    val resultHolder = handler.result
                    val db = payload.dao
                    val id = payload.workSpecId
                    var state = db.getState(id)
                    // Progress rows are deleted before the null-state check, so they are removed
                    // even when the spec is missing and false is returned.
                    payload.workDatabase.workProgressDao().delete(id)
                    var updated = false;
                    if (state == null) {
                        return updated
                    }
                    // A result is applied only while the spec is RUNNING; any other unfinished
                    // state is stopped with -512, and a finished one is left alone with false.
                    if (state == EntryState.RUNNING) {
                        val wasSucceeded = resultHolder is SuccessResult
                        val spec = payload.workSpec
                        if (wasSucceeded) {
                            WorkerConstants.DEFAULT_VALUE
                            WorkLogger.get()
                            if (!spec.isPeriodic) {
                                db.setState(EntryState.SUCCEEDED, id)
                                db.setOutput(id, (resultHolder as SuccessResult).outputData)
                                var currentTime = System.currentTimeMillis()
                                val dependencyDao = payload.dependencyDao
                                // Each dependent still BLOCKED whose prerequisites are now all
                                // complete becomes ENQUEUED, all sharing one currentTime as last
                                // enqueue time; for example, with dependents B (every prerequisite
                                // done) and C (one still pending), only B moves.
                                for (currentId in dependencyDao.getDependentWorkIds(id)) {
                                    if (db.getState(currentId) === EntryState.BLOCKED && dependencyDao.hasCompletedAllPrerequisites(
                                            currentId
                                        )
                                    ) {
                                        WorkerConstants.DEFAULT_VALUE
                                        WorkLogger.get()
                                        db.setState(
                                            WORK_INFO_CLEANUP_TIMESTAMP, currentId
                                        )
                                        db.setLastEnqueueTime(currentId, currentTime)
                                    }
                                }

                            } else {
                                // A periodic spec is rescheduled instead of being marked
                                // SUCCEEDED, so its dependents are not released on this path.
                                payload.reschedule()
                            }
                        } else {
                            if (resultHolder is RetryResult) {
                                WorkerConstants.DEFAULT_VALUE
                                WorkLogger.get()
                                // A retry stops the runner with -256, and true is returned.
                                payload.stop(-256)
                                updated = true
                            } else {
                                WorkerConstants.DEFAULT_VALUE
                                WorkLogger.get()
                                if (!spec.isPeriodic) {
                                    // A null result is replaced by a new FailureResult, so
                                    // finishWith always receives a value.
                                    val res: WorkerResult =
                                        if (resultHolder == null) FailureResult() else resultHolder
                                    payload.finishWith(res)
                                } else {
                                    payload.reschedule()
                                }
                            }
                        }
                    } else {
                        if (!state.isFinished()) {
                            payload.stop(-512)
                            updated = true
                        }
                    }
                    updated
                } else if (handler is ResultAction) {
                    // A ResultAction's result is applied directly, without reading the stored
                    // state, and false is returned.
                    payload.finishWith(handler.result)
                    false
                } else if (handler is StopRequest) {
                    val stopReason = handler.stopReason
                    val db = payload.dao
                    val id = payload.workSpecId
                    val state = db.getState(id)
                    // A missing or already finished spec is left untouched, and false is returned.
                    if (state == null || state.isFinished()) {
                        WorkerConstants.DEFAULT_VALUE
                        WorkLogger.get()
                        Objects.toString(state)
                        false
                    } else {
                        WorkerConstants.DEFAULT_VALUE
                        WorkLogger.get()
                        state.toString()
                        // An unfinished spec goes back to ENQUEUED, keeps the stop reason, and is
                        // passed to markWorkSpecScheduled with -1L; then true is returned.
                        db.setState(
                            WORK_INFO_CLEANUP_TIMESTAMP, id
                        )
                        db.setStopReason(id, stopReason)
                        db.markWorkSpecScheduled(id, -1L)
                        true
                    }
                } else {
                    // Reached only for a BaseResult that is none of ResultHolder, ResultAction or
                    // StopRequest.
                    throw NoWhenBranchMatchedException()
                }

            }
        }

    }
}
