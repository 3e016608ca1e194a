/*
 * Room-style data access for the downloads table, where every call goes through CoroutineLauncher
 * against the shared AppDatabase2. Writes wrap their arguments in a runnable or callable object
 * that also receives this DAO, and hand it to CoroutineLauncher.execute. Reads acquire a RoomQuery
 * from SQL text and bind any parameters. A read then either runs once with its own
 * CancellationSignal or becomes a Flow. That Flow is keyed to the "downloads" table, so it
 * re-queries whenever that table changes. All statement adapters are built once per DAO instance
 * in init.
 */
package app.core

import android.os.CancellationSignal
import norrarix.ott.data.local.dao.DownloadDao
import norrarix.ott.data.local.entity.DownloadEntity
import kotlinx.coroutines.flow.Flow

class DownloadDaoImpl(
    private val __db: AppDatabase2,
) : DownloadDao {
    private val __insertAdapter: DownloadInsertAdapter

    private val __updateAdapter: DownloadDeleteAdapter

    private val __updateProgress: StatementAdapter

    private val __updateState: StatementAdapter

    private val __markCompleted: StatementAdapter

    private val __deleteById: StatementAdapter

    /**
     * Each adapter is bound to the same database, and the trailing integers are passed through
     * exactly as given.
     */
    init {

        this.__insertAdapter = DownloadInsertAdapter(database = __db, 6)
        this.__updateAdapter = DownloadDeleteAdapter(database = __db, 0)
        this.__updateProgress = StatementAdapter(database = __db, 10)
        this.__updateState = StatementAdapter(database = __db, 11)
        this.__markCompleted = StatementAdapter(database = __db, 12)
        this.__deleteById = StatementAdapter(database = __db, 13)
    }

    /**
     * This is a suspend write that returns only after CoroutineLauncher.execute has run
     * DeleteRunnable for this id.
     */
    override suspend fun delete(id: Long) {
        return CoroutineLauncher.execute(
            db = __db,
            block = DeleteRunnable(this, `id`),
        )
    }

    override fun getAllDownloads(): Flow<List<DownloadEntity>> {
        // Rows come newest first. Because "downloads" is listed in tableNames, any write to that
        // table makes the Flow emit the full list again.
        val _statement = RoomQuery.acquire(sql = "SELECT * FROM downloads ORDER BY createdAt DESC", arg_count = 0)
        return CoroutineLauncher.createFlow(
            db = __db,
            inTransaction = false,
            tableNames = arrayOf("downloads"),
            block = QueryRunnable(this, _statement, 0),
        )
    }

    override suspend fun getById(id: Long): DownloadEntity? {
        // SQLite parameters are 1-based, so the single id placeholder is bound at index 1. When no
        // row matches, the result is null.
        val _statement = RoomQuery.acquire(sql = "SELECT * FROM downloads WHERE id = ?", arg_count = 1)
        _statement.bindLong(index = 1, value = `id`)
        // A new signal is made for each call, so cancelling one lookup leaves other lookups
        // running.
        val _cancellationSignal = CancellationSignal()
        return CoroutineLauncher.executeWithSignal(
            db = __db,
            signal = _cancellationSignal,
            block = QueryRunnable(this, _statement, 1),
        )
    }

    override fun getDownloadCount(): Flow<Int> {
        // The count is observed as a Flow and updates on any change to "downloads", including
        // inserts, deletes and state updates.
        val _statement = RoomQuery.acquire(sql = "SELECT COUNT(*) FROM downloads", arg_count = 0)
        return CoroutineLauncher.createFlow(
            db = __db,
            inTransaction = false,
            tableNames = arrayOf("downloads"),
            block = QueryRunnable(this, _statement, 3),
        )
    }

    override suspend fun getNextQueued(): DownloadEntity? {
        // This picks the oldest queued row by ascending createdAt and caps the result at one row.
        // It returns null when nothing is queued.
        val _statement = RoomQuery.acquire(sql = "SELECT * FROM downloads WHERE state = 'QUEUED' ORDER BY createdAt ASC LIMIT 1", arg_count = 0)
        val _cancellationSignal = CancellationSignal()
        return CoroutineLauncher.executeWithSignal(
            db = __db,
            signal = _cancellationSignal,
            block = QueryRunnable(this, _statement, 2),
        )
    }

    /**
     * The Long returned is whatever DownloadInsertCallable produces for the inserted entity.
     */
    override suspend fun insert(download: DownloadEntity): Long {
        return CoroutineLauncher.execute(
            db = __db,
            block = DownloadInsertCallable(this, download, 0),
        )
    }

    override suspend fun markCompleted(
        id: Long,
        localPath: String,
        localFileName: String,
        completedState: String,
        completedAt: Long,
    ) {
        // The arguments reach MarkCompletedRunnable in a different order from this method's
        // parameters: state first, path and file name next, time after that, and id last. Keep
        // that order when either side changes.
        return CoroutineLauncher.execute(
            db = __db,
            block = MarkCompletedRunnable(this, completedState, localPath, localFileName, completedAt, id),
        )
    }

    override suspend fun update(item: DownloadEntity) {
        return CoroutineLauncher.execute(
            db = __db,
            block = DownloadInsertCallable(this, item, 1),
        )
    }

    override suspend fun updateProgress(
        id: Long,
        downloadedBytes: Long,
        totalBytes: Long,
        state: String,
        speedBps: Long,
    ) {
        // As with markCompleted, id is passed last, after the progress fields.
        return CoroutineLauncher.execute(
            db = __db,
            block = UpdateProgressRunnable(this, downloadedBytes, totalBytes, state, speedBps, id),
        )
    }

    override suspend fun updateState(
        id: Long,
        newState: String,
        updatedAt: Long,
    ) {
        return CoroutineLauncher.execute(
            db = __db,
            block = UpdateStateRunnable(this, newState, updatedAt, id),
        )
    }

}
