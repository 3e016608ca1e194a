/*
 * Turns each CatalogDao call into SQL on a RoomDatabase. Each table has an INSERT OR REPLACE
 * adapter whose bind order mirrors its column list, and every upsert or insert method sends rows
 * through one of them via insert. Reads go through query, which binds every argument as a string,
 * maps each cursor row with a column-name reader and returns a list; deletes go through exec,
 * which runs one statement in its own transaction. List arguments expand into placeholders via
 * marks, and deleteOtherBackends wraps the interface's default body in one Room transaction.
 */
package norrarix.ott.data.local.dao

import android.database.Cursor
import androidx.room.CoroutinesRoom
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.createCancellationSignal
import androidx.room.util.query as dbQuery
import androidx.room.withTransaction
import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable
import norrarix.ott.data.local.entity.CatalogAudioSourceEntity
import norrarix.ott.data.local.entity.CatalogChannelEntity
import norrarix.ott.data.local.entity.CatalogChannelSourceEntity
import norrarix.ott.data.local.entity.CatalogMetaEntity
import norrarix.ott.data.local.entity.CatalogPackageEntity

/** Room implementation of [CatalogDao], written out the way Room's processor generates it. */
class CatalogDao_Impl(private val __db: RoomDatabase) : CatalogDao {

    /**
     * Adapter for catalog_packages; it uses the table's snake-case column names, matching the
     * reads in getPackages.
     */
    private val __insertPackage = object : EntityInsertionAdapter<CatalogPackageEntity>(__db) {
        // INSERT OR REPLACE deletes a row with a clashing key and inserts the new one.
        override fun createQuery() =
            "INSERT OR REPLACE INTO `catalog_packages` (`backend_id`,`id`,`name`,`description`,`logo_url`,`active`,`sort_order`,`updated_at`) VALUES (?,?,?,?,?,?,?,?)"

        // Bind positions 1 to 8 follow the column list in createQuery; reordering either side
        // alone writes values into the wrong columns.
        override fun bind(statement: SupportSQLiteStatement, entity: CatalogPackageEntity) {
            statement.bindString(1, entity.backendId)
            statement.bindString(2, entity.id)
            statement.bindString(3, entity.name)
            statement.bindString(4, entity.description)
            statement.bindString(5, entity.logoUrl)
            // The flag is stored as 1 or 0, and getPackages turns it back with != 0.
            statement.bindLong(6, if (entity.isActive) 1L else 0L)
            // sortOrder is an Int widened to Long because SQLite statements bind integers as long.
            statement.bindLong(7, entity.sortOrder.toLong())
            statement.bindString(8, entity.updatedAt)
        }
    }

    /**
     * Adapter for catalog_channels, which uses camel-case column names; twelve placeholders match
     * twelve binds.
     */
    private val __insertChannel = object : EntityInsertionAdapter<CatalogChannelEntity>(__db) {
        override fun createQuery() =
            "INSERT OR REPLACE INTO `catalog_channels` (`backendId`,`id`,`packageId`,`name`,`logoUrl`,`m3u8Url`,`streamKey`,`category`,`channelNumber`,`sortOrder`,`isActive`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: CatalogChannelEntity) {
            statement.bindString(1, entity.backendId)
            statement.bindString(2, entity.id)
            statement.bindString(3, entity.packageId)
            statement.bindString(4, entity.name)
            statement.bindString(5, entity.logoUrl)
            statement.bindString(6, entity.m3u8Url)
            statement.bindString(7, entity.streamKey)
            statement.bindString(8, entity.category)
            // channelNumber and sortOrder are Ints widened to Long for binding.
            statement.bindLong(9, entity.channelNumber.toLong())
            statement.bindLong(10, entity.sortOrder.toLong())
            // Stored as 1 or 0; readChannel reads it back with != 0.
            statement.bindLong(11, if (entity.isActive) 1L else 0L)
            statement.bindString(12, entity.updatedAt)
        }
    }

    /**
     * Adapter for catalog_channel_sources; it is the only catalogue adapter with nullable columns.
     */
    private val __insertChannelSource = object : EntityInsertionAdapter<CatalogChannelSourceEntity>(__db) {
        override fun createQuery() =
            "INSERT OR REPLACE INTO `catalog_channel_sources` (`backendId`,`id`,`channelId`,`name`,`url`,`userAgent`,`referrer`,`drmScheme`,`drmLicenseUrl`,`sortOrder`,`isActive`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: CatalogChannelSourceEntity) {
            statement.bindString(1, entity.backendId)
            statement.bindString(2, entity.id)
            statement.bindString(3, entity.channelId)
            statement.bindString(4, entity.name)
            statement.bindString(5, entity.url)
            // userAgent, referrer, drmScheme and drmLicenseUrl may be null and are written as SQL
            // NULL, and readSource reads them back with strOrNull.
            statement.bindNullableString(6, entity.userAgent)
            statement.bindNullableString(7, entity.referrer)
            statement.bindNullableString(8, entity.drmScheme)
            statement.bindNullableString(9, entity.drmLicenseUrl)
            statement.bindLong(10, entity.sortOrder.toLong())
            statement.bindLong(11, if (entity.isActive) 1L else 0L)
            statement.bindString(12, entity.updatedAt)
        }
    }

    /**
     * Adapter for catalog_audio_sources; eight binds match eight columns.
     */
    private val __insertAudioSource = object : EntityInsertionAdapter<CatalogAudioSourceEntity>(__db) {
        override fun createQuery() =
            "INSERT OR REPLACE INTO `catalog_audio_sources` (`backendId`,`id`,`name`,`url`,`language`,`isActive`,`sortOrder`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: CatalogAudioSourceEntity) {
            statement.bindString(1, entity.backendId)
            statement.bindString(2, entity.id)
            statement.bindString(3, entity.name)
            statement.bindString(4, entity.url)
            statement.bindString(5, entity.language)
            statement.bindLong(6, if (entity.isActive) 1L else 0L)
            statement.bindLong(7, entity.sortOrder.toLong())
            statement.bindString(8, entity.updatedAt)
        }
    }

    /**
     * Adapter for catalog_meta; upsertMeta passes it a one-element list.
     */
    private val __insertMeta = object : EntityInsertionAdapter<CatalogMetaEntity>(__db) {
        override fun createQuery() =
            "INSERT OR REPLACE INTO `catalog_meta` (`backendId`,`dataVersion`,`lastUpdatedAt`,`lastSyncAtMs`) VALUES (?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: CatalogMetaEntity) {
            statement.bindString(1, entity.backendId)
            // dataVersion and lastSyncAtMs are already Long, so they bind without conversion.
            statement.bindLong(2, entity.dataVersion)
            statement.bindString(3, entity.lastUpdatedAt)
            statement.bindLong(4, entity.lastSyncAtMs)
        }
    }

    // ── packages ──
    override suspend fun getPackages(backendId: String): List<CatalogPackageEntity> =
        query("SELECT * FROM catalog_packages WHERE backend_id = ?", listOf(backendId)) { c ->
            CatalogPackageEntity(
                backendId = c.str("backend_id"),
                id = c.str("id"),
                name = c.str("name"),
                description = c.str("description"),
                logoUrl = c.str("logo_url"),
                isActive = c.int("active") != 0,
                sortOrder = c.int("sort_order"),
                updatedAt = c.str("updated_at"),
            )
        }

    /**
     * Both upsertPackages and insertPackages use the same REPLACE adapter, so both replace a row
     * with a clashing key.
     */
    override suspend fun upsertPackages(packages: List<CatalogPackageEntity>) = insert(__insertPackage, packages)

    /**
     * Same adapter and the same effect as upsertPackages.
     */
    override suspend fun insertPackages(packages: List<CatalogPackageEntity>) = insert(__insertPackage, packages)

    /**
     * One bound argument: the backend id.
     */
    override suspend fun deletePackages(backendId: String) =
        exec("DELETE FROM catalog_packages WHERE backend_id = ?", listOf(backendId))

    /**
     * Example: ids [a, b] gives id IN (?,?) with arguments [backendId, a, b], so the backend id
     * takes position 1.
     */
    override suspend fun deletePackages(backendId: String, ids: List<String>) =
        exec("DELETE FROM catalog_packages WHERE backend_id = ? AND id IN (${marks(ids)})", listOf(backendId) + ids)

    /**
     * Example: keepIds [a] gives id NOT IN (?) and deletes the backend's other packages; an empty
     * keepIds gives NOT IN (), which SQLite treats as true for every row, so all of the backend's
     * packages go.
     */
    override suspend fun pruneStalePackages(backendId: String, keepIds: List<String>) =
        exec("DELETE FROM catalog_packages WHERE backend_id = ? AND id NOT IN (${marks(keepIds)})", listOf(backendId) + keepIds)

    /**
     * Deletes every package row whose backend_id differs from keep.
     */
    override suspend fun deletePackagesForOtherBackends(keep: String) =
        exec("DELETE FROM catalog_packages WHERE backend_id != ?", listOf(keep))

    // ── channels ──
    override suspend fun getChannels(backendId: String): List<CatalogChannelEntity> =
        query("SELECT * FROM catalog_channels WHERE backendId = ?", listOf(backendId), ::readChannel)

    /**
     * Same row mapping as getChannels, with a package filter and an ascending sortOrder order.
     */
    override suspend fun getChannelsForPackage(backendId: String, packageId: String): List<CatalogChannelEntity> =
        query(
            "SELECT * FROM catalog_channels WHERE backendId = ? AND packageId = ? ORDER BY sortOrder",
            listOf(backendId, packageId),
            ::readChannel,
        )

    /**
     * COUNT(*) returns one row whose first column is the count; firstOrNull with a 0 default
     * covers the case where no row comes back.
     */
    override suspend fun countChannels(backendId: String): Int =
        query("SELECT COUNT(*) FROM catalog_channels WHERE backendId = ?", listOf(backendId)) { it.getInt(0) }
            .firstOrNull() ?: 0

    /**
     * Upsert and insert both route through the REPLACE adapter.
     */
    override suspend fun upsertChannels(channels: List<CatalogChannelEntity>) = insert(__insertChannel, channels)

    override suspend fun insertChannels(channels: List<CatalogChannelEntity>) = insert(__insertChannel, channels)

    /**
     * Deletes every channel of one backend.
     */
    override suspend fun deleteChannels(backendId: String) =
        exec("DELETE FROM catalog_channels WHERE backendId = ?", listOf(backendId))

    /**
     * Backend id first, then the ids, matching the placeholder order.
     */
    override suspend fun deleteChannels(backendId: String, ids: List<String>) =
        exec("DELETE FROM catalog_channels WHERE backendId = ? AND id IN (${marks(ids)})", listOf(backendId) + ids)

    /**
     * Only the ids are bound here, since the statement has no backend condition.
     */
    override suspend fun deleteChannelsByIds(ids: List<String>) =
        exec("DELETE FROM catalog_channels WHERE id IN (${marks(ids)})", ids)

    /**
     * Two bound arguments, in the order backendId, packageId.
     */
    override suspend fun deleteChannelsForPackage(backendId: String, packageId: String) =
        exec("DELETE FROM catalog_channels WHERE backendId = ? AND packageId = ?", listOf(backendId, packageId))

    /**
     * Deletes every channel row whose backendId differs from keep.
     */
    override suspend fun deleteChannelsForOtherBackends(keep: String) =
        exec("DELETE FROM catalog_channels WHERE backendId != ?", listOf(keep))

    // ── channel sources ──
    override suspend fun getChannelSources(backendId: String): List<CatalogChannelSourceEntity> =
        query("SELECT * FROM catalog_channel_sources WHERE backendId = ?", listOf(backendId), ::readSource)

    /**
     * Narrows the read to one channel's sources, still within one backend.
     */
    override suspend fun getChannelSources(backendId: String, channelId: String): List<CatalogChannelSourceEntity> =
        query(
            "SELECT * FROM catalog_channel_sources WHERE backendId = ? AND channelId = ?",
            listOf(backendId, channelId),
            ::readSource,
        )

    /**
     * Sends every source through the REPLACE adapter in one transaction.
     */
    override suspend fun upsertChannelSources(sources: List<CatalogChannelSourceEntity>) =
        insert(__insertChannelSource, sources)

    /**
     * The ids list is bound twice because the statement checks it against both id and channelId.
     * Example: ids [x, y] gives id IN (?,?) OR channelId IN (?,?) with arguments [backendId, x, y,
     * x, y].
     */
    override suspend fun deleteChannelSources(backendId: String, ids: List<String>) =
        exec(
            "DELETE FROM catalog_channel_sources WHERE backendId = ? AND (id IN (${marks(ids)}) OR channelId IN (${marks(ids)}))",
            listOf(backendId) + ids + ids,
        )

    override suspend fun deleteChannelSourcesForOtherBackends(keep: String) =
        exec("DELETE FROM catalog_channel_sources WHERE backendId != ?", listOf(keep))

    // ── audio sources ──
    override suspend fun getAudioSources(backendId: String): List<CatalogAudioSourceEntity> =
        query("SELECT * FROM catalog_audio_sources WHERE backendId = ?", listOf(backendId)) { c ->
            CatalogAudioSourceEntity(
                backendId = c.str("backendId"),
                id = c.str("id"),
                name = c.str("name"),
                url = c.str("url"),
                language = c.str("language"),
                isActive = c.int("isActive") != 0,
                sortOrder = c.int("sortOrder"),
                updatedAt = c.str("updatedAt"),
            )
        }

    /**
     * Sends every audio source through the REPLACE adapter in one transaction.
     */
    override suspend fun upsertAudioSources(sources: List<CatalogAudioSourceEntity>) =
        insert(__insertAudioSource, sources)

    /**
     * Deletes every audio source of one backend.
     */
    override suspend fun deleteAudioSources(backendId: String) =
        exec("DELETE FROM catalog_audio_sources WHERE backendId = ?", listOf(backendId))

    /**
     * Backend id first, then the ids, matching the placeholder order.
     */
    override suspend fun deleteAudioSources(backendId: String, ids: List<String>) =
        exec("DELETE FROM catalog_audio_sources WHERE backendId = ? AND id IN (${marks(ids)})", listOf(backendId) + ids)

    /**
     * Deletes every audio source row whose backendId differs from keep.
     */
    override suspend fun deleteAudioSourcesForOtherBackends(keep: String) =
        exec("DELETE FROM catalog_audio_sources WHERE backendId != ?", listOf(keep))

    // ── meta ──
    override suspend fun getMeta(backendId: String): CatalogMetaEntity? =
        query("SELECT * FROM catalog_meta WHERE backendId = ? LIMIT 1", listOf(backendId)) { c ->
            CatalogMetaEntity(
                backendId = c.str("backendId"),
                dataVersion = c.getLong(c.getColumnIndexOrThrow("dataVersion")),
                lastUpdatedAt = c.str("lastUpdatedAt"),
                lastSyncAtMs = c.getLong(c.getColumnIndexOrThrow("lastSyncAtMs")),
            )
        }.firstOrNull()

    /**
     * Wraps the single row in a list so the shared insert helper can take it.
     */
    override suspend fun upsertMeta(meta: CatalogMetaEntity) = insert(__insertMeta, listOf(meta))

    /**
     * Deletes every meta row whose backendId differs from keep.
     */
    override suspend fun deleteMetaForOtherBackends(keep: String) =
        exec("DELETE FROM catalog_meta WHERE backendId != ?", listOf(keep))

    /**
     * super runs the interface's default body; withTransaction wraps it so the five exec calls,
     * each of which opens its own transaction, run nested inside one outer transaction.
     */
    override suspend fun deleteOtherBackends(keep: String) {
        __db.withTransaction { super.deleteOtherBackends(keep) }
    }

    // ── helpers ──
    private fun readSource(c: Cursor) = CatalogChannelSourceEntity(
        backendId = c.str("backendId"),
        id = c.str("id"),
        channelId = c.str("channelId"),
        name = c.str("name"),
        url = c.str("url"),
        userAgent = c.strOrNull("userAgent"),
        referrer = c.strOrNull("referrer"),
        drmScheme = c.strOrNull("drmScheme"),
        drmLicenseUrl = c.strOrNull("drmLicenseUrl"),
        sortOrder = c.int("sortOrder"),
        isActive = c.int("isActive") != 0,
        updatedAt = c.str("updatedAt"),
    )

    /**
     * Maps the current cursor row to a channel by column name; like readSource, it uses str, which
     * turns a NULL text column into an empty string.
     */
    private fun readChannel(c: Cursor) = CatalogChannelEntity(
        backendId = c.str("backendId"),
        id = c.str("id"),
        packageId = c.str("packageId"),
        name = c.str("name"),
        logoUrl = c.str("logoUrl"),
        m3u8Url = c.str("m3u8Url"),
        streamKey = c.str("streamKey"),
        category = c.str("category"),
        channelNumber = c.int("channelNumber"),
        sortOrder = c.int("sortOrder"),
        isActive = c.int("isActive") != 0,
        updatedAt = c.str("updatedAt"),
    )

    /**
     * Shared read path: binds args in order, runs the SQL off the calling thread through
     * CoroutinesRoom and maps each row with read. The count of args must equal the number of ?
     * marks in sql.
     */
    private suspend fun <T> query(sql: String, args: List<String>, read: (Cursor) -> T): List<T> {
        // The acquired query object comes from Room's pool and must be released after use, which
        // the finally block does.
        val statement = RoomSQLiteQuery.acquire(sql, args.size)
        // SQLite bind positions start at 1, hence i + 1; every argument is bound as text.
        args.forEachIndexed { i, arg -> statement.bindString(i + 1, arg) }
        // The cancellation signal lets a cancelled coroutine abort the running query.
        val signal = createCancellationSignal()
        // The false flag runs the read without opening a transaction.
        return CoroutinesRoom.execute(__db, false, signal, Callable {
            val cursor = dbQuery(__db, statement, false, null)
            try {
                // Sized to the row count so adding rows does not regrow the list.
                val out = ArrayList<T>(cursor.count)
                while (cursor.moveToNext()) out += read(cursor)
                out
            } finally {
                // Closing and releasing here means an exception thrown by read still frees the
                // cursor and the pooled query.
                cursor.close()
                statement.release()
            }
        })
    }

    /**
     * Shared write path for deletes: compiles sql fresh on each call, binds args as text and runs
     * it in its own transaction; the affected row count is discarded.
     */
    private suspend fun exec(sql: String, args: List<String>) {
        // true marks this as a write, so Room runs it on its transaction executor.
        CoroutinesRoom.execute(__db, true, Callable {
            val statement = __db.compileStatement(sql)
            args.forEachIndexed { i, arg -> statement.bindString(i + 1, arg) }
            // The explicit transaction makes the delete one atomic step; inside
            // deleteOtherBackends it nests in the outer transaction.
            __db.beginTransaction()
            try {
                statement.executeUpdateDelete()
                __db.setTransactionSuccessful()
            } finally {
                // endTransaction commits only if setTransactionSuccessful was reached; an
                // exception from the update rolls back.
                __db.endTransaction()
                // The compiled statement is not pooled, so it is closed after each call.
                statement.close()
            }
        })
    }

    /**
     * Shared write path for all upserts and inserts; rows go through adapter inside one
     * transaction.
     */
    private suspend fun <T> insert(adapter: EntityInsertionAdapter<T>, rows: List<T>) {
        // An empty list returns before any database work.
        if (rows.isEmpty()) return
        CoroutinesRoom.execute(__db, true, Callable {
            __db.beginTransaction()
            try {
                // Each row is bound and executed with the adapter's statement; a failure on any
                // row rolls back all rows of this call.
                adapter.insert(rows)
                __db.setTransactionSuccessful()
            } finally {
                __db.endTransaction()
            }
        })
    }

    /**
     * Builds one ? per value, joined by commas. Example: three ids give ?,?,? and an empty list
     * gives an empty string.
     */
    private fun marks(values: List<String>): String = values.joinToString(",") { "?" }

    /**
     * Writes SQL NULL for a null value, because bindString takes only non-null text.
     */
    private fun SupportSQLiteStatement.bindNullableString(index: Int, value: String?) {
        if (value == null) bindNull(index) else bindString(index, value)
    }

    /**
     * Looks the column up by name and throws if it is missing; a NULL value becomes an empty
     * string.
     */
    private fun Cursor.str(column: String): String = getString(getColumnIndexOrThrow(column)).orEmpty()

    /**
     * Keeps NULL as null instead of turning it into an empty string.
     */
    private fun Cursor.strOrNull(column: String): String? =
        getColumnIndexOrThrow(column).let { if (isNull(it)) null else getString(it) }

    /**
     * Looks the column up by name and throws if it is missing.
     */
    private fun Cursor.int(column: String): Int = getInt(getColumnIndexOrThrow(column))
}
