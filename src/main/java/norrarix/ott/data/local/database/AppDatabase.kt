/*
 * Declares the Room database over eight entity tables at schema version 4 and exposes one DAO per
 * area, which Room's implementation builds on demand. The companion holds the file name and three
 * single-step migrations. Room chains these, so a file at version 1 runs 1→2, 2→3 and 3→4 in
 * order, and the schema check follows.
 */
package norrarix.ott.data.local.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import norrarix.ott.data.local.dao.CatalogDao
import norrarix.ott.data.local.dao.DownloadDao
import norrarix.ott.data.local.dao.FavoriteDao
import norrarix.ott.data.local.dao.WatchHistoryDao
import norrarix.ott.data.local.entity.CatalogAudioSourceEntity
import norrarix.ott.data.local.entity.CatalogChannelEntity
import norrarix.ott.data.local.entity.CatalogChannelSourceEntity
import norrarix.ott.data.local.entity.CatalogMetaEntity
import norrarix.ott.data.local.entity.CatalogPackageEntity
import norrarix.ott.data.local.entity.DownloadEntity
import norrarix.ott.data.local.entity.FavoriteEntity
import norrarix.ott.data.local.entity.WatchHistoryEntity

@Database(
    entities = [FavoriteEntity::class, WatchHistoryEntity::class, DownloadEntity::class, CatalogPackageEntity::class, CatalogChannelEntity::class, CatalogChannelSourceEntity::class, CatalogAudioSourceEntity::class, CatalogMetaEntity::class],
    version = 4,
    exportSchema = true
)
/**
 * Room supplies the concrete subclass; an instance obtained from Room's builder is what connects
 * these abstract DAO accessors to working code.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun favoriteDao(): FavoriteDao
    abstract fun watchHistoryDao(): WatchHistoryDao
    abstract fun downloadDao(): DownloadDao
    abstract fun catalogDao(): CatalogDao

    companion object {
        /**
         * Changing this name opens a different, empty file; it does not rename the existing one.
         */
        const val DATABASE_NAME = "mytvapp_db"

        // Migration from version 1 to 2: add movie enrichment fields
        @JvmField
        val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // 新增 TMDB 探索與發布欄位
                database.execSQL("ALTER TABLE favorites ADD COLUMN tmdbId TEXT")
                database.execSQL("ALTER TABLE favorites ADD COLUMN releaseDate TEXT")
                database.execSQL("ALTER TABLE favorites ADD COLUMN genres TEXT")
            }
        }

        @JvmField
        val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // 新增年份欄位
                database.execSQL("ALTER TABLE favorites ADD COLUMN year TEXT")
            }
        }

        @JvmField
        val MIGRATION_3_4: Migration = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Create catalog cache tables
                database.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `catalog_packages` (
                        `id` TEXT NOT NULL,
                        `name` TEXT NOT NULL,
                        `price` INTEGER,
                        `notice` TEXT,
                        `isActive` INTEGER NOT NULL,
                        `sortOrder` INTEGER NOT NULL,
                        `updatedAt` TEXT NOT NULL,
                        PRIMARY KEY(`id`)
                    )
                    """.trimIndent()
                )
                database.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `catalog_channels` (
                        `id` TEXT NOT NULL,
                        `packageId` TEXT NOT NULL,
                        `cateId` INTEGER NOT NULL,
                        `name` TEXT NOT NULL,
                        `logoUrl` TEXT,
                        `description` TEXT,
                        `broadcastQuality` TEXT,
                        `isActive` INTEGER NOT NULL,
                        `sortOrder` INTEGER NOT NULL,
                        `updatedAt` TEXT NOT NULL,
                        PRIMARY KEY(`id`)
                    )
                    """.trimIndent()
                )
                database.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `catalog_channel_sources` (
                        `id` TEXT NOT NULL,
                        `variantId` TEXT NOT NULL,
                        `name` TEXT NOT NULL,
                        `protocol` TEXT NOT NULL,
                        `urlTemplate` TEXT NOT NULL,
                        `testUrlTemplate` TEXT,
                        `isActive` INTEGER NOT NULL,
                        `sortOrder` INTEGER NOT NULL,
                        `updatedAt` TEXT NOT NULL,
                        PRIMARY KEY(`id`)
                    )
                    """.trimIndent()
                )
                database.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `catalog_audio_sources` (
                        `id` TEXT NOT NULL,
                        `backendId` TEXT NOT NULL,
                        `name` TEXT NOT NULL,
                        `url` TEXT NOT NULL,
                        `language` TEXT NOT NULL,
                        `isActive` INTEGER NOT NULL,
                        `sortOrder` INTEGER NOT NULL,
                        `updatedAt` TEXT NOT NULL,
                        PRIMARY KEY(`id`)
                    )
                    """.trimIndent()
                )
                database.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `catalog_meta` (
                        `key` TEXT NOT NULL,
                        `lastInvalidatedAt` TEXT,
                        `lastSyncedAt` INTEGER NOT NULL,
                        PRIMARY KEY(`key`)
                    )
                    """.trimIndent()
                )
            }
        }
    }
}
