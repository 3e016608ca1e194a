/*
 * Concrete Room database behind AppDatabase. It builds the open helper whose callbacks create,
 * drop and check the eight tables at version 4. It also sets up change tracking for those tables
 * and hands out one lazily built DAO of each kind. On open, RoomOpenHelper compares the stored
 * identity hash, and after an upgrade it runs onValidateSchema, which reads each real table,
 * compares it with the expected columns, keys and indices, and reports the first mismatch.
 * createAllTables, dropAllTables, onValidateSchema, createInvalidationTracker and clearAllTables
 * each list the same tables, so a table change touches all of them.
 */
package norrarix.ott.data.local.database

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.RoomOpenHelper.ValidationResult
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import norrarix.ott.data.local.dao.CatalogDao
import norrarix.ott.data.local.dao.CatalogDao_Impl
import norrarix.ott.data.local.dao.DownloadDao
import norrarix.ott.data.local.dao.DownloadDao_Impl
import norrarix.ott.data.local.dao.FavoriteDao
import norrarix.ott.data.local.dao.FavoriteDao_Impl
import norrarix.ott.data.local.dao.WatchHistoryDao
import norrarix.ott.data.local.dao.WatchHistoryDao_Impl
import java.util.Collections

/**
 * Extends AppDatabase so that its abstract DAO accessors resolve to the lazy fields below.
 */
@Suppress("UNCHECKED_CAST")
class AppDatabase_Impl : AppDatabase() {
  /**
   * Each DAO is built on first access and then reused for the life of this database. Kotlin's
   * default lazy is synchronized, so concurrent first calls still share one instance. Each DAO
   * receives this database so it can run its queries.
   */
  private val _favoriteDao: Lazy<FavoriteDao> = lazy {
    FavoriteDao_Impl(this)
  }

  private val _watchHistoryDao: Lazy<WatchHistoryDao> = lazy {
    WatchHistoryDao_Impl(this)
  }

  private val _downloadDao: Lazy<DownloadDao> = lazy {
    DownloadDao_Impl(this)
  }

  private val _catalogDao: Lazy<CatalogDao> = lazy {
    CatalogDao_Impl(this)
  }

  /**
   * Room calls this once while building the database. The returned helper opens the file only when
   * a connection is first requested, and the delegate callbacks run at that open.
   */
  public override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
    // The 4 passed to Delegate is the version this code expects and matches @Database(version =
    // 4). A file at an older version takes the migration path instead of createAllTables.
    val _openCallback: RoomOpenHelper = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(4) {
      // Runs only when the file has no tables yet, and IF NOT EXISTS keeps a repeated call from
      // failing. These statements define the version-4 layout that onValidateSchema later expects,
      // so an edit here needs the matching edit there.
      public override fun createAllTables(db: SupportSQLiteDatabase) {
        // Only id and addedAt are NOT NULL; every other favorites column may be null, so a row
        // needs nothing more than an id and a time.
        db.execSQL("CREATE TABLE IF NOT EXISTS `favorites` (`id` TEXT NOT NULL, `title` TEXT, `originalName` TEXT, `posterUrl` TEXT, `mediaType` TEXT, `addedAt` INTEGER NOT NULL, `tmdbId` TEXT, `traktId` INTEGER, `releaseDate` TEXT, `year` TEXT, `genres` TEXT, `backdropUrl` TEXT, `posterUrlHd` TEXT, `logoUrl` TEXT, `logoUrlHd` TEXT, `overview` TEXT, `rating` TEXT, PRIMARY KEY(`id`))")
        // lastPositionMs and totalDurationMs are nullable INTEGERs. lastWatchedAt is required
        // because every history ordering sorts on it.
        db.execSQL("CREATE TABLE IF NOT EXISTS `watch_history` (`id` TEXT NOT NULL, `title` TEXT, `mediaType` TEXT, `posterUrl` TEXT, `backdropUrl` TEXT, `lastPositionMs` INTEGER, `totalDurationMs` INTEGER, `lastWatchedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // AUTOINCREMENT makes SQLite hand out ids that are never reused, even after rows are
        // deleted. The byte counters, state and both timestamps are NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `downloads` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mediaType` TEXT NOT NULL, `mediaId` INTEGER NOT NULL, `episodeId` TEXT, `title` TEXT NOT NULL, `posterPath` TEXT, `quality` TEXT NOT NULL, `url` TEXT NOT NULL, `referer` TEXT, `userAgent` TEXT, `localPath` TEXT, `subtitleUrl` TEXT, `subtitleLanguage` TEXT, `localSubtitlePath` TEXT, `sizeBytes` INTEGER NOT NULL, `downloadedBytes` INTEGER NOT NULL, `state` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL)")
        // The key pairs backend_id with id, so the same id may appear once per backend. This table
        // alone uses snake_case column names, and queries against it must use them.
        db.execSQL("CREATE TABLE IF NOT EXISTS `catalog_packages` (`backend_id` TEXT NOT NULL, `id` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `logo_url` TEXT NOT NULL, `active` INTEGER NOT NULL, `sort_order` INTEGER NOT NULL, `updated_at` TEXT NOT NULL, PRIMARY KEY(`backend_id`, `id`))")
        // A non-unique index on active that onValidateSchema also requires; removing it from only
        // one of the two places makes validation fail.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_catalog_packages_active` ON `catalog_packages` (`active`)")
        // Channels also key on (backendId, id). Every column is NOT NULL, including m3u8Url and
        // streamKey.
        db.execSQL("CREATE TABLE IF NOT EXISTS `catalog_channels` (`backendId` TEXT NOT NULL, `id` TEXT NOT NULL, `packageId` TEXT NOT NULL, `name` TEXT NOT NULL, `logoUrl` TEXT NOT NULL, `m3u8Url` TEXT NOT NULL, `streamKey` TEXT NOT NULL, `category` TEXT NOT NULL, `channelNumber` INTEGER NOT NULL, `sortOrder` INTEGER NOT NULL, `isActive` INTEGER NOT NULL, `updatedAt` TEXT NOT NULL, PRIMARY KEY(`backendId`, `id`))")
        // The header and DRM columns, userAgent, referrer, drmScheme and drmLicenseUrl, are the
        // only nullable ones in this table.
        db.execSQL("CREATE TABLE IF NOT EXISTS `catalog_channel_sources` (`backendId` TEXT NOT NULL, `id` TEXT NOT NULL, `channelId` TEXT NOT NULL, `name` TEXT NOT NULL, `url` TEXT NOT NULL, `userAgent` TEXT, `referrer` TEXT, `drmScheme` TEXT, `drmLicenseUrl` TEXT, `sortOrder` INTEGER NOT NULL, `isActive` INTEGER NOT NULL, `updatedAt` TEXT NOT NULL, PRIMARY KEY(`backendId`, `id`))")
        // Unlike the other catalog tables, the key is id alone and backendId is a plain column, so
        // two backends cannot store the same id.
        db.execSQL("CREATE TABLE IF NOT EXISTS `catalog_audio_sources` (`id` TEXT NOT NULL, `backendId` TEXT NOT NULL, `name` TEXT NOT NULL, `url` TEXT NOT NULL, `language` TEXT NOT NULL, `isActive` INTEGER NOT NULL, `sortOrder` INTEGER NOT NULL, `updatedAt` TEXT NOT NULL, PRIMARY KEY(`id`))")
        db.execSQL("CREATE TABLE IF NOT EXISTS `catalog_meta` (`backendId` TEXT NOT NULL, `dataVersion` INTEGER NOT NULL, `lastUpdatedAt` TEXT NOT NULL, `lastSyncAtMs` INTEGER NOT NULL, PRIMARY KEY(`backendId`))")
        // Room's own bookkeeping table for the schema identity hash. INSERT OR REPLACE on a fixed
        // id keeps it at a single row.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // On later opens Room compares this stored hash with the one passed to RoomOpenHelper
        // below, so the two strings must stay equal.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e164a5e680196f79e9a506fedbfbe32e')")
      }

      // Drops the eight entity tables and leaves room_master_table. Room uses this for destructive
      // fallback and then calls createAllTables again.
      public override fun dropAllTables(db: SupportSQLiteDatabase) {
        db.execSQL("DROP TABLE IF EXISTS `favorites`")
        db.execSQL("DROP TABLE IF EXISTS `watch_history`")
        db.execSQL("DROP TABLE IF EXISTS `downloads`")
        db.execSQL("DROP TABLE IF EXISTS `catalog_packages`")
        db.execSQL("DROP TABLE IF EXISTS `catalog_channels`")
        db.execSQL("DROP TABLE IF EXISTS `catalog_channel_sources`")
        db.execSQL("DROP TABLE IF EXISTS `catalog_audio_sources`")
        db.execSQL("DROP TABLE IF EXISTS `catalog_meta`")
      }

      // Nothing runs here after createAllTables has built a fresh file.
      public override fun onCreate(db: SupportSQLiteDatabase) {
      }

      public override fun onOpen(db: SupportSQLiteDatabase) {
        // The open database is what isOpenInternal checks before the tracker refreshes.
        mDatabase = db
        // SQLite starts each connection with foreign-key enforcement off, so this switches it on
        // at every open.
        db.execSQL("PRAGMA foreign_keys = ON")
        // Sets up the invalidation tracker on this connection. DAO Flows query again only after
        // the tracker records writes to the tables listed in createInvalidationTracker.
        internalInitInvalidationTracker(db)
      }

      // No extra work runs before or after the migrations.
      public override fun onPreMigrate(db: SupportSQLiteDatabase) {
      }

      public override fun onPostMigrate(db: SupportSQLiteDatabase) {
      }

      // Builds the expected TableInfo for each table and compares it with what the file holds. A
      // false result carries the Expected and Found text, and Room then fails the open with it
      // instead of using a mismatched file.
      public override fun onValidateSchema(db: SupportSQLiteDatabase): ValidationResult {
        // The Column arguments are the name, the SQL type, the NOT NULL flag, the position in the
        // primary key (0 when the column is not part of it), the default value, and the origin.
        val _columnsFavorites: MutableMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>()
        // id is key position 1 and the only key column of favorites.
        _columnsFavorites.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFavorites.put("title", TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFavorites.put("originalName", TableInfo.Column("originalName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFavorites.put("posterUrl", TableInfo.Column("posterUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFavorites.put("mediaType", TableInfo.Column("mediaType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFavorites.put("addedAt", TableInfo.Column("addedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFavorites.put("tmdbId", TableInfo.Column("tmdbId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFavorites.put("traktId", TableInfo.Column("traktId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFavorites.put("releaseDate", TableInfo.Column("releaseDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFavorites.put("year", TableInfo.Column("year", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFavorites.put("genres", TableInfo.Column("genres", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFavorites.put("backdropUrl", TableInfo.Column("backdropUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFavorites.put("posterUrlHd", TableInfo.Column("posterUrlHd", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFavorites.put("logoUrl", TableInfo.Column("logoUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFavorites.put("logoUrlHd", TableInfo.Column("logoUrlHd", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFavorites.put("overview", TableInfo.Column("overview", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFavorites.put("rating", TableInfo.Column("rating", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Empty sets mean the expected table has no foreign keys and no indices, so an extra index
        // in the file would make the comparison fail.
        val _foreignKeysFavorites: MutableSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>()
        val _indicesFavorites: MutableSet<TableInfo.Index> = HashSet<TableInfo.Index>()
        val _infoFavorites: TableInfo = TableInfo("favorites", _columnsFavorites, _foreignKeysFavorites, _indicesFavorites)
        val _existingFavorites: TableInfo = read(db, "favorites")
        // The first table that differs ends the check, so each failed open reports only one
        // mismatch.
        if (!_infoFavorites.equals(_existingFavorites)) {
          // trimMargin removes everything up to each |, so the message lines start flush.
          return ValidationResult(false, """
              |favorites(norrarix.ott.data.local.entity.FavoriteEntity).
              | Expected:
              |""".trimMargin() + _infoFavorites + """
              |
              | Found:
              |""".trimMargin() + _existingFavorites)
        }
        // watch_history expects the same shape that createAllTables builds: id as the key,
        // lastWatchedAt required and the rest nullable.
        val _columnsWatchHistory: MutableMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>()
        _columnsWatchHistory.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchHistory.put("title", TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchHistory.put("mediaType", TableInfo.Column("mediaType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchHistory.put("posterUrl", TableInfo.Column("posterUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchHistory.put("backdropUrl", TableInfo.Column("backdropUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchHistory.put("lastPositionMs", TableInfo.Column("lastPositionMs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchHistory.put("totalDurationMs", TableInfo.Column("totalDurationMs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchHistory.put("lastWatchedAt", TableInfo.Column("lastWatchedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysWatchHistory: MutableSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>()
        val _indicesWatchHistory: MutableSet<TableInfo.Index> = HashSet<TableInfo.Index>()
        val _infoWatchHistory: TableInfo = TableInfo("watch_history", _columnsWatchHistory, _foreignKeysWatchHistory, _indicesWatchHistory)
        val _existingWatchHistory: TableInfo = read(db, "watch_history")
        if (!_infoWatchHistory.equals(_existingWatchHistory)) {
          return ValidationResult(false, """
              |watch_history(norrarix.ott.data.local.entity.WatchHistoryEntity).
              | Expected:
              |""".trimMargin() + _infoWatchHistory + """
              |
              | Found:
              |""".trimMargin() + _existingWatchHistory)
        }
        // downloads expects id as the INTEGER key at position 1 and ten NOT NULL columns besides
        // it.
        val _columnsDownloads: MutableMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>()
        _columnsDownloads.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloads.put("mediaType", TableInfo.Column("mediaType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloads.put("mediaId", TableInfo.Column("mediaId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloads.put("episodeId", TableInfo.Column("episodeId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloads.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloads.put("posterPath", TableInfo.Column("posterPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloads.put("quality", TableInfo.Column("quality", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloads.put("url", TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloads.put("referer", TableInfo.Column("referer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloads.put("userAgent", TableInfo.Column("userAgent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloads.put("localPath", TableInfo.Column("localPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloads.put("subtitleUrl", TableInfo.Column("subtitleUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloads.put("subtitleLanguage", TableInfo.Column("subtitleLanguage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloads.put("localSubtitlePath", TableInfo.Column("localSubtitlePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // sizeBytes is the column that DownloadDao.updateProgress fills from its totalBytes
        // argument.
        _columnsDownloads.put("sizeBytes", TableInfo.Column("sizeBytes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloads.put("downloadedBytes", TableInfo.Column("downloadedBytes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // state is stored as plain TEXT, so the schema does not check the state names that
        // DownloadDao and DownloadService compare against.
        _columnsDownloads.put("state", TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloads.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDownloads.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDownloads: MutableSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>()
        val _indicesDownloads: MutableSet<TableInfo.Index> = HashSet<TableInfo.Index>()
        val _infoDownloads: TableInfo = TableInfo("downloads", _columnsDownloads, _foreignKeysDownloads, _indicesDownloads)
        val _existingDownloads: TableInfo = read(db, "downloads")
        if (!_infoDownloads.equals(_existingDownloads)) {
          return ValidationResult(false, """
              |downloads(norrarix.ott.data.local.entity.DownloadEntity).
              | Expected:
              |""".trimMargin() + _infoDownloads + """
              |
              | Found:
              |""".trimMargin() + _existingDownloads)
        }
        // catalog_packages expects a two-column key and the active index.
        val _columnsCatalogPackages: MutableMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>()
        // Key positions 1 and 2 make the key (backend_id, id) in that order; a file keyed on id
        // alone would compare as unequal.
        _columnsCatalogPackages.put("backend_id", TableInfo.Column("backend_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogPackages.put("id", TableInfo.Column("id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogPackages.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogPackages.put("description", TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogPackages.put("logo_url", TableInfo.Column("logo_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogPackages.put("active", TableInfo.Column("active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogPackages.put("sort_order", TableInfo.Column("sort_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogPackages.put("updated_at", TableInfo.Column("updated_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCatalogPackages: MutableSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>()
        val _indicesCatalogPackages: MutableSet<TableInfo.Index> = HashSet<TableInfo.Index>()
        // A non-unique ascending index on active, named exactly as in createAllTables.
        _indicesCatalogPackages.add(TableInfo.Index("index_catalog_packages_active", false, listOf("active"), listOf("ASC")))
        val _infoCatalogPackages: TableInfo = TableInfo("catalog_packages", _columnsCatalogPackages, _foreignKeysCatalogPackages, _indicesCatalogPackages)
        val _existingCatalogPackages: TableInfo = read(db, "catalog_packages")
        if (!_infoCatalogPackages.equals(_existingCatalogPackages)) {
          return ValidationResult(false, """
              |catalog_packages(norrarix.ott.data.local.entity.CatalogPackageEntity).
              | Expected:
              |""".trimMargin() + _infoCatalogPackages + """
              |
              | Found:
              |""".trimMargin() + _existingCatalogPackages)
        }
        // catalog_channels expects the composite key (backendId, id), with all twelve columns NOT
        // NULL.
        val _columnsCatalogChannels: MutableMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>()
        _columnsCatalogChannels.put("backendId", TableInfo.Column("backendId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogChannels.put("id", TableInfo.Column("id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogChannels.put("packageId", TableInfo.Column("packageId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogChannels.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogChannels.put("logoUrl", TableInfo.Column("logoUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogChannels.put("m3u8Url", TableInfo.Column("m3u8Url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogChannels.put("streamKey", TableInfo.Column("streamKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogChannels.put("category", TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogChannels.put("channelNumber", TableInfo.Column("channelNumber", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogChannels.put("sortOrder", TableInfo.Column("sortOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogChannels.put("isActive", TableInfo.Column("isActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogChannels.put("updatedAt", TableInfo.Column("updatedAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCatalogChannels: MutableSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>()
        val _indicesCatalogChannels: MutableSet<TableInfo.Index> = HashSet<TableInfo.Index>()
        val _infoCatalogChannels: TableInfo = TableInfo("catalog_channels", _columnsCatalogChannels, _foreignKeysCatalogChannels, _indicesCatalogChannels)
        val _existingCatalogChannels: TableInfo = read(db, "catalog_channels")
        if (!_infoCatalogChannels.equals(_existingCatalogChannels)) {
          return ValidationResult(false, """
              |catalog_channels(norrarix.ott.data.local.entity.CatalogChannelEntity).
              | Expected:
              |""".trimMargin() + _infoCatalogChannels + """
              |
              | Found:
              |""".trimMargin() + _existingCatalogChannels)
        }
        // Four of its twelve columns are nullable: userAgent, referrer, drmScheme and
        // drmLicenseUrl.
        val _columnsCatalogChannelSources: MutableMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>()
        _columnsCatalogChannelSources.put("backendId", TableInfo.Column("backendId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogChannelSources.put("id", TableInfo.Column("id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogChannelSources.put("channelId", TableInfo.Column("channelId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogChannelSources.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogChannelSources.put("url", TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogChannelSources.put("userAgent", TableInfo.Column("userAgent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogChannelSources.put("referrer", TableInfo.Column("referrer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogChannelSources.put("drmScheme", TableInfo.Column("drmScheme", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogChannelSources.put("drmLicenseUrl", TableInfo.Column("drmLicenseUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogChannelSources.put("sortOrder", TableInfo.Column("sortOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogChannelSources.put("isActive", TableInfo.Column("isActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogChannelSources.put("updatedAt", TableInfo.Column("updatedAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCatalogChannelSources: MutableSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>()
        val _indicesCatalogChannelSources: MutableSet<TableInfo.Index> = HashSet<TableInfo.Index>()
        val _infoCatalogChannelSources: TableInfo = TableInfo("catalog_channel_sources", _columnsCatalogChannelSources, _foreignKeysCatalogChannelSources, _indicesCatalogChannelSources)
        val _existingCatalogChannelSources: TableInfo = read(db, "catalog_channel_sources")
        if (!_infoCatalogChannelSources.equals(_existingCatalogChannelSources)) {
          return ValidationResult(false, """
              |catalog_channel_sources(norrarix.ott.data.local.entity.CatalogChannelSourceEntity).
              | Expected:
              |""".trimMargin() + _infoCatalogChannelSources + """
              |
              | Found:
              |""".trimMargin() + _existingCatalogChannelSources)
        }
        // Key position 1 sits on id while backendId has 0, unlike the other catalog tables.
        val _columnsCatalogAudioSources: MutableMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>()
        _columnsCatalogAudioSources.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogAudioSources.put("backendId", TableInfo.Column("backendId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogAudioSources.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogAudioSources.put("url", TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogAudioSources.put("language", TableInfo.Column("language", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogAudioSources.put("isActive", TableInfo.Column("isActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogAudioSources.put("sortOrder", TableInfo.Column("sortOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogAudioSources.put("updatedAt", TableInfo.Column("updatedAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCatalogAudioSources: MutableSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>()
        val _indicesCatalogAudioSources: MutableSet<TableInfo.Index> = HashSet<TableInfo.Index>()
        val _infoCatalogAudioSources: TableInfo = TableInfo("catalog_audio_sources", _columnsCatalogAudioSources, _foreignKeysCatalogAudioSources, _indicesCatalogAudioSources)
        val _existingCatalogAudioSources: TableInfo = read(db, "catalog_audio_sources")
        if (!_infoCatalogAudioSources.equals(_existingCatalogAudioSources)) {
          return ValidationResult(false, """
              |catalog_audio_sources(norrarix.ott.data.local.entity.CatalogAudioSourceEntity).
              | Expected:
              |""".trimMargin() + _infoCatalogAudioSources + """
              |
              | Found:
              |""".trimMargin() + _existingCatalogAudioSources)
        }
        val _columnsCatalogMeta: MutableMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>()
        // One meta row per backend, keyed by backendId; every column is required.
        _columnsCatalogMeta.put("backendId", TableInfo.Column("backendId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        // dataVersion and lastSyncAtMs are INTEGER, while lastUpdatedAt is TEXT.
        _columnsCatalogMeta.put("dataVersion", TableInfo.Column("dataVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogMeta.put("lastUpdatedAt", TableInfo.Column("lastUpdatedAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogMeta.put("lastSyncAtMs", TableInfo.Column("lastSyncAtMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCatalogMeta: MutableSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>()
        val _indicesCatalogMeta: MutableSet<TableInfo.Index> = HashSet<TableInfo.Index>()
        val _infoCatalogMeta: TableInfo = TableInfo("catalog_meta", _columnsCatalogMeta, _foreignKeysCatalogMeta, _indicesCatalogMeta)
        val _existingCatalogMeta: TableInfo = read(db, "catalog_meta")
        if (!_infoCatalogMeta.equals(_existingCatalogMeta)) {
          return ValidationResult(false, """
              |catalog_meta(norrarix.ott.data.local.entity.CatalogMetaEntity).
              | Expected:
              |""".trimMargin() + _infoCatalogMeta + """
              |
              | Found:
              |""".trimMargin() + _existingCatalogMeta)
        }
        // Reached only when all eight tables match.
        return ValidationResult(true, null)
      }
    }, "e164a5e680196f79e9a506fedbfbe32e", "ce9489db60c84fbcdae18c2bd6543946")
    // The configuration takes the file name from config.name and attaches the callback above, so
    // opening the helper drives creation, upgrade and validation.
    val _sqliteConfig: SupportSQLiteOpenHelper.Configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build()
    // The factory comes from the Room builder's configuration, so the SQLite open helper that is
    // actually used can be swapped there.
    val _helper: SupportSQLiteOpenHelper = config.sqliteOpenHelperFactory.create(_sqliteConfig)
    return _helper
  }

  /**
   * The maps are empty because no table is a shadow table and there are no views. The listed names
   * are the tables whose writes notify observers.
   */
  public override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = HashMap<String, String>(0)
    val _viewTables: MutableMap<String, Set<String>> = HashMap<String, Set<String>>(0)
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "favorites", "watch_history", "downloads", "catalog_packages", "catalog_channels", "catalog_channel_sources", "catalog_audio_sources", "catalog_meta")
  }

  /**
   * Deletes every row from every table in one transaction and keeps the schema. The main-thread
   * assertion throws if this is called on the main thread.
   */
  public override fun clearAllTables() {
    super.assertNotMainThread()
    // Takes the writable connection directly because the checkpoint and VACUUM below run on it
    // after the transaction ends.
    val _db: SupportSQLiteDatabase = super.openHelper.writableDatabase
    try {
      // Uses Room's beginTransaction, so the eight deletes commit together or not at all.
      super.beginTransaction()
      _db.execSQL("DELETE FROM `favorites`")
      _db.execSQL("DELETE FROM `watch_history`")
      _db.execSQL("DELETE FROM `downloads`")
      _db.execSQL("DELETE FROM `catalog_packages`")
      _db.execSQL("DELETE FROM `catalog_channels`")
      _db.execSQL("DELETE FROM `catalog_channel_sources`")
      _db.execSQL("DELETE FROM `catalog_audio_sources`")
      _db.execSQL("DELETE FROM `catalog_meta`")
      super.setTransactionSuccessful()
    } finally {
      // Runs even if a delete throws, and closes the transaction, which rolls back unless
      // setTransactionSuccessful was reached.
      super.endTransaction()
      // A full checkpoint copies the write-ahead log into the main file before compaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close()
      // VACUUM cannot run inside a transaction, so it runs only when no outer transaction is open;
      // it then shrinks the file after the deletes.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM")
      }
    }
  }

  /**
   * Every DAO maps to an empty list, because none of them needs a type converter.
   */
  public override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
    val _typeConvertersMap: MutableMap<Class<*>, List<Class<*>>> = HashMap<Class<*>, List<Class<*>>>()
    _typeConvertersMap.put(FavoriteDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(WatchHistoryDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(DownloadDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(CatalogDao::class.java, Collections.emptyList())
    return _typeConvertersMap
  }

  /**
   * There are no auto-migration specs and no auto-migrations, so any upgrade path must come from
   * Migration objects supplied to the builder.
   */
  public override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<Class<out AutoMigrationSpec>> = HashSet<Class<out AutoMigrationSpec>>()
    return _autoMigrationSpecsSet
  }

  public override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each accessor returns the lazy instance, so repeated calls yield the same DAO.
   */
  public override fun favoriteDao(): FavoriteDao = _favoriteDao.value

  public override fun watchHistoryDao(): WatchHistoryDao = _watchHistoryDao.value

  public override fun downloadDao(): DownloadDao = _downloadDao.value

  public override fun catalogDao(): CatalogDao = _catalogDao.value
}
