/*
 * Holds a database open helper that is built lazily on the first open. close only acts on a helper
 * that already exists. setWriteAheadLogging applies to an existing helper and records the flag
 * either way, so neither call creates the helper.
 */
package app.core

import android.content.Context

class SqliteHelperHolder(
    val context: Context,
    val name: String?,
    val callback: ScannerToken,
    val inMemory: Boolean,
    val noBackUp: Boolean,
) : DatabaseHelper {
    private val helper: Lazy<DatabaseOpenHelper>

    var writeAheadLogging = false

    init {
        // SYNCHRONIZED ensures that concurrent first calls build only one helper.
        helper = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            createOpenHelper(context, name, callback, inMemory, noBackUp).also {
                it.setWriteAheadLoggingEnabled(writeAheadLogging)
            }
        }
    }

    override fun close() {
        // Checking isInitialized keeps close from building a helper just to close it.
        if (helper.isInitialized()) {
            helper.value.close()
        }
    }

    override fun openWritableDatabase(): DatabaseHandle {
        return helper.value.openDatabase(true)
    }

    override fun setWriteAheadLogging(enabled: Boolean) {
        if (helper.isInitialized()) {
            helper.value.setWriteAheadLoggingEnabled(enabled)
        }
        // The flag is recorded whether or not a helper exists yet.
        writeAheadLogging = enabled
    }
}
