/*
 * Stores the download queue in the downloads table through Room. The constructor sets up an insert
 * adapter, an update adapter and four shared statements, and the write methods reuse them inside
 * transactions. Reads map cursor columns into DownloadEntity by column name, and three entity
 * properties sit under other column names: filePath in localPath, subtitlePath in
 * localSubtitlePath and totalBytes in sizeBytes. getAllDownloads and getDownloadCount return Flows
 * that re-run when the downloads table changes, while getById and getNextQueued give one-shot
 * results that are null when no row matches.
 */
package norrarix.ott.data.local.dao;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.lang.Boolean;
import java.lang.Class;
import java.lang.Exception;
import java.lang.Integer;
import java.lang.Long;
import java.lang.Object;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;
import norrarix.ott.data.local.entity.DownloadEntity;

/**
 * Silences unchecked and deprecation warnings for the whole class.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DownloadDao_Impl implements DownloadDao {
  // Every adapter, statement and query in this class runs against this one database.
  private final RoomDatabase __db;

  // Writes whole entities with INSERT OR REPLACE; used by insert.
  private final EntityInsertionAdapter<DownloadEntity> __insertionAdapterOfDownloadEntity;

  // Rewrites every column of a row found by id; used by update.
  private final EntityDeletionOrUpdateAdapter<DownloadEntity> __updateAdapterOfDownloadEntity;

  // Reusable DELETE by id; used by delete.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // Reusable progress update; used by updateProgress.
  private final SharedSQLiteStatement __preparedStmtOfUpdateProgress;

  // Reusable state update; used by updateState.
  private final SharedSQLiteStatement __preparedStmtOfUpdateState;

  // Reusable completion update; used by markCompleted.
  private final SharedSQLiteStatement __preparedStmtOfMarkCompleted;

  // No query runs here; each adapter and statement only supplies its SQL through createQuery, and
  // the write methods run them later.
  public DownloadDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDownloadEntity = new EntityInsertionAdapter<DownloadEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so the database assigns the key; any other id is
        // written as given. Example: an entity with id 0 gets a new id, while one with id 7
        // replaces the row with id 7.
        return "INSERT OR REPLACE INTO `downloads` (`id`,`mediaType`,`mediaId`,`episodeId`,`title`,`posterPath`,`quality`,`url`,`referer`,`userAgent`,`localPath`,`subtitleUrl`,`subtitleLanguage`,`localSubtitlePath`,`sizeBytes`,`downloadedBytes`,`state`,`createdAt`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DownloadEntity entity) {
        // Position 1 feeds the nullif(?, 0) around the id.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getMediaType());
        statement.bindLong(3, entity.getMediaId());
        // Each nullable property is written as SQL NULL when null, because bindString rejects
        // null.
        if (entity.getEpisodeId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getEpisodeId());
        }
        statement.bindString(5, entity.getTitle());
        if (entity.getPosterPath() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getPosterPath());
        }
        statement.bindString(7, entity.getQuality());
        statement.bindString(8, entity.getUrl());
        if (entity.getReferer() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getReferer());
        }
        if (entity.getUserAgent() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getUserAgent());
        }
        // filePath is stored in the localPath column.
        if (entity.getFilePath() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getFilePath());
        }
        if (entity.getSubtitleUrl() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getSubtitleUrl());
        }
        if (entity.getSubtitleLanguage() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getSubtitleLanguage());
        }
        // subtitlePath is stored in the localSubtitlePath column.
        if (entity.getSubtitlePath() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getSubtitlePath());
        }
        // totalBytes is stored in the sizeBytes column.
        statement.bindLong(15, entity.getTotalBytes());
        statement.bindLong(16, entity.getDownloadedBytes());
        // state is free text; the queries below compare it with DOWNLOADING, QUEUED and FAILED.
        statement.bindString(17, entity.getState());
        statement.bindLong(18, entity.getCreatedAt());
        statement.bindLong(19, entity.getUpdatedAt());
      }
    };
    // UPDATE OR ABORT stops the statement on a constraint conflict and writes nothing.
    this.__updateAdapterOfDownloadEntity = new EntityDeletionOrUpdateAdapter<DownloadEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `downloads` SET `id` = ?,`mediaType` = ?,`mediaId` = ?,`episodeId` = ?,`title` = ?,`posterPath` = ?,`quality` = ?,`url` = ?,`referer` = ?,`userAgent` = ?,`localPath` = ?,`subtitleUrl` = ?,`subtitleLanguage` = ?,`localSubtitlePath` = ?,`sizeBytes` = ?,`downloadedBytes` = ?,`state` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DownloadEntity entity) {
        // Positions 1 to 19 follow the SET list in createQuery, in the same order as the insert
        // adapter.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getMediaType());
        statement.bindLong(3, entity.getMediaId());
        if (entity.getEpisodeId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getEpisodeId());
        }
        statement.bindString(5, entity.getTitle());
        if (entity.getPosterPath() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getPosterPath());
        }
        statement.bindString(7, entity.getQuality());
        statement.bindString(8, entity.getUrl());
        if (entity.getReferer() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getReferer());
        }
        if (entity.getUserAgent() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getUserAgent());
        }
        if (entity.getFilePath() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getFilePath());
        }
        if (entity.getSubtitleUrl() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getSubtitleUrl());
        }
        if (entity.getSubtitleLanguage() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getSubtitleLanguage());
        }
        if (entity.getSubtitlePath() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getSubtitlePath());
        }
        statement.bindLong(15, entity.getTotalBytes());
        statement.bindLong(16, entity.getDownloadedBytes());
        statement.bindString(17, entity.getState());
        statement.bindLong(18, entity.getCreatedAt());
        statement.bindLong(19, entity.getUpdatedAt());
        // Position 20 fills WHERE id = ?; the same id is also written to column 1, so the key does
        // not change.
        statement.bindLong(20, entity.getId());
      }
    };
    // Deletes one row by id.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM downloads WHERE id = ?";
        return _query;
      }
    };
    // Parameter order: downloadedBytes, sizeBytes, state, updatedAt, then id.
    this.__preparedStmtOfUpdateProgress = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE downloads SET downloadedBytes = ?, sizeBytes = ?, state = ?, updatedAt = ? WHERE id = ?";
        return _query;
      }
    };
    // Parameter order: state, updatedAt, then id.
    this.__preparedStmtOfUpdateState = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE downloads SET state = ?, updatedAt = ? WHERE id = ?";
        return _query;
      }
    };
    // Parameter order: localPath, localSubtitlePath, state, updatedAt, then id.
    this.__preparedStmtOfMarkCompleted = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE downloads SET localPath = ?, localSubtitlePath = ?, state = ?, updatedAt = ? WHERE id = ?";
        return _query;
      }
    };
  }

  // Emits the full list, ordered, and re-runs the query whenever the downloads table changes.
  @Override
  public Flow<List<DownloadEntity>> getAllDownloads() {
    // Groups by state rank: DOWNLOADING is 0, QUEUED 1, FAILED 2 and any other state 3; within a
    // rank, the most recently updated rows come first. Example: a QUEUED row updated at 500 comes
    // before a FAILED row updated at 900.
    final String _sql = "SELECT * FROM downloads ORDER BY CASE WHEN state = 'DOWNLOADING' THEN 0 WHEN state = 'QUEUED' THEN 1 WHEN state = 'FAILED' THEN 2 ELSE 3 END ASC, updatedAt DESC";
    // Zero bind arguments; the query object is kept for every re-run of the flow.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);

    // The table list names which tables to watch; a write to downloads triggers a new emission,
    // and the false flag reads without a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"downloads"}, new Callable<List<DownloadEntity>>() {
      @Override
      @NonNull
      public List<DownloadEntity> call() throws Exception {
        // Runs the query on each emission, so the list always reflects the current table.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are resolved once per run, before the loop, and a missing column
          // throws.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaType");
          final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaId");
          final int _cursorIndexOfEpisodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeId");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfPosterPath = CursorUtil.getColumnIndexOrThrow(_cursor, "posterPath");
          final int _cursorIndexOfQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "quality");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfReferer = CursorUtil.getColumnIndexOrThrow(_cursor, "referer");
          final int _cursorIndexOfUserAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "userAgent");
          // The filePath property is read from the localPath column.
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
          final int _cursorIndexOfSubtitleUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitleUrl");
          final int _cursorIndexOfSubtitleLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitleLanguage");
          final int _cursorIndexOfSubtitlePath = CursorUtil.getColumnIndexOrThrow(_cursor, "localSubtitlePath");
          // The totalBytes property is read from the sizeBytes column.
          final int _cursorIndexOfTotalBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "sizeBytes");
          final int _cursorIndexOfDownloadedBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedBytes");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          // Sized to the row count so adding rows does not regrow the list.
          final List<DownloadEntity> _result = new ArrayList<DownloadEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DownloadEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpMediaType;
            _tmpMediaType = _cursor.getString(_cursorIndexOfMediaType);
            final int _tmpMediaId;
            // mediaId is read as an int, so it must fit in 32 bits.
            _tmpMediaId = _cursor.getInt(_cursorIndexOfMediaId);
            final String _tmpEpisodeId;
            // Nullable columns come back as null when the stored value is NULL.
            if (_cursor.isNull(_cursorIndexOfEpisodeId)) {
              _tmpEpisodeId = null;
            } else {
              _tmpEpisodeId = _cursor.getString(_cursorIndexOfEpisodeId);
            }
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpPosterPath;
            if (_cursor.isNull(_cursorIndexOfPosterPath)) {
              _tmpPosterPath = null;
            } else {
              _tmpPosterPath = _cursor.getString(_cursorIndexOfPosterPath);
            }
            final String _tmpQuality;
            _tmpQuality = _cursor.getString(_cursorIndexOfQuality);
            final String _tmpUrl;
            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            final String _tmpReferer;
            if (_cursor.isNull(_cursorIndexOfReferer)) {
              _tmpReferer = null;
            } else {
              _tmpReferer = _cursor.getString(_cursorIndexOfReferer);
            }
            final String _tmpUserAgent;
            if (_cursor.isNull(_cursorIndexOfUserAgent)) {
              _tmpUserAgent = null;
            } else {
              _tmpUserAgent = _cursor.getString(_cursorIndexOfUserAgent);
            }
            final String _tmpFilePath;
            if (_cursor.isNull(_cursorIndexOfFilePath)) {
              _tmpFilePath = null;
            } else {
              _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            }
            final String _tmpSubtitleUrl;
            if (_cursor.isNull(_cursorIndexOfSubtitleUrl)) {
              _tmpSubtitleUrl = null;
            } else {
              _tmpSubtitleUrl = _cursor.getString(_cursorIndexOfSubtitleUrl);
            }
            final String _tmpSubtitleLanguage;
            if (_cursor.isNull(_cursorIndexOfSubtitleLanguage)) {
              _tmpSubtitleLanguage = null;
            } else {
              _tmpSubtitleLanguage = _cursor.getString(_cursorIndexOfSubtitleLanguage);
            }
            final String _tmpSubtitlePath;
            if (_cursor.isNull(_cursorIndexOfSubtitlePath)) {
              _tmpSubtitlePath = null;
            } else {
              _tmpSubtitlePath = _cursor.getString(_cursorIndexOfSubtitlePath);
            }
            final long _tmpTotalBytes;
            _tmpTotalBytes = _cursor.getLong(_cursorIndexOfTotalBytes);
            final long _tmpDownloadedBytes;
            _tmpDownloadedBytes = _cursor.getLong(_cursorIndexOfDownloadedBytes);
            final String _tmpState;
            _tmpState = _cursor.getString(_cursorIndexOfState);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            // Constructor arguments follow the entity's declared order, which is the same order
            // the adapters bind.
            _item = new DownloadEntity(_tmpId, _tmpMediaType, _tmpMediaId, _tmpEpisodeId, _tmpTitle, _tmpPosterPath, _tmpQuality, _tmpUrl, _tmpReferer, _tmpUserAgent, _tmpFilePath, _tmpSubtitleUrl, _tmpSubtitleLanguage, _tmpSubtitlePath, _tmpTotalBytes, _tmpDownloadedBytes, _tmpState, _tmpCreatedAt, _tmpUpdatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the query object is kept because the flow runs it
          // again on the next table change.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is released only when this callable is garbage collected.
        _statement.release();
      }
    });
  }

  // One-shot lookup by primary key; the result is null when no row has this id.
  @Override
  public Object getById(final long id, final Continuation<? super DownloadEntity> $completion) {
    final String _sql = "SELECT * FROM downloads WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id fills the single ? of the WHERE clause.
    _statement.bindLong(_argIndex, id);
    // Lets a cancelled coroutine interrupt the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false runs the read without a transaction; the Continuation resumes with the mapped entity
    // or null.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<DownloadEntity>() {
      @Override
      @Nullable
      public DownloadEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaType");
          final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaId");
          final int _cursorIndexOfEpisodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeId");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfPosterPath = CursorUtil.getColumnIndexOrThrow(_cursor, "posterPath");
          final int _cursorIndexOfQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "quality");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfReferer = CursorUtil.getColumnIndexOrThrow(_cursor, "referer");
          final int _cursorIndexOfUserAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "userAgent");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
          final int _cursorIndexOfSubtitleUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitleUrl");
          final int _cursorIndexOfSubtitleLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitleLanguage");
          final int _cursorIndexOfSubtitlePath = CursorUtil.getColumnIndexOrThrow(_cursor, "localSubtitlePath");
          final int _cursorIndexOfTotalBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "sizeBytes");
          final int _cursorIndexOfDownloadedBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedBytes");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final DownloadEntity _result;
          // moveToFirst returns false on an empty result, which leads to null.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpMediaType;
            _tmpMediaType = _cursor.getString(_cursorIndexOfMediaType);
            final int _tmpMediaId;
            _tmpMediaId = _cursor.getInt(_cursorIndexOfMediaId);
            final String _tmpEpisodeId;
            if (_cursor.isNull(_cursorIndexOfEpisodeId)) {
              _tmpEpisodeId = null;
            } else {
              _tmpEpisodeId = _cursor.getString(_cursorIndexOfEpisodeId);
            }
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpPosterPath;
            if (_cursor.isNull(_cursorIndexOfPosterPath)) {
              _tmpPosterPath = null;
            } else {
              _tmpPosterPath = _cursor.getString(_cursorIndexOfPosterPath);
            }
            final String _tmpQuality;
            _tmpQuality = _cursor.getString(_cursorIndexOfQuality);
            final String _tmpUrl;
            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            final String _tmpReferer;
            if (_cursor.isNull(_cursorIndexOfReferer)) {
              _tmpReferer = null;
            } else {
              _tmpReferer = _cursor.getString(_cursorIndexOfReferer);
            }
            final String _tmpUserAgent;
            if (_cursor.isNull(_cursorIndexOfUserAgent)) {
              _tmpUserAgent = null;
            } else {
              _tmpUserAgent = _cursor.getString(_cursorIndexOfUserAgent);
            }
            final String _tmpFilePath;
            if (_cursor.isNull(_cursorIndexOfFilePath)) {
              _tmpFilePath = null;
            } else {
              _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            }
            final String _tmpSubtitleUrl;
            if (_cursor.isNull(_cursorIndexOfSubtitleUrl)) {
              _tmpSubtitleUrl = null;
            } else {
              _tmpSubtitleUrl = _cursor.getString(_cursorIndexOfSubtitleUrl);
            }
            final String _tmpSubtitleLanguage;
            if (_cursor.isNull(_cursorIndexOfSubtitleLanguage)) {
              _tmpSubtitleLanguage = null;
            } else {
              _tmpSubtitleLanguage = _cursor.getString(_cursorIndexOfSubtitleLanguage);
            }
            final String _tmpSubtitlePath;
            if (_cursor.isNull(_cursorIndexOfSubtitlePath)) {
              _tmpSubtitlePath = null;
            } else {
              _tmpSubtitlePath = _cursor.getString(_cursorIndexOfSubtitlePath);
            }
            final long _tmpTotalBytes;
            _tmpTotalBytes = _cursor.getLong(_cursorIndexOfTotalBytes);
            final long _tmpDownloadedBytes;
            _tmpDownloadedBytes = _cursor.getLong(_cursorIndexOfDownloadedBytes);
            final String _tmpState;
            _tmpState = _cursor.getString(_cursorIndexOfState);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _result = new DownloadEntity(_tmpId, _tmpMediaType, _tmpMediaId, _tmpEpisodeId, _tmpTitle, _tmpPosterPath, _tmpQuality, _tmpUrl, _tmpReferer, _tmpUserAgent, _tmpFilePath, _tmpSubtitleUrl, _tmpSubtitleLanguage, _tmpSubtitlePath, _tmpTotalBytes, _tmpDownloadedBytes, _tmpState, _tmpCreatedAt, _tmpUpdatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Closes the cursor even if mapping throws.
          _cursor.close();
          // Unlike the flows, this query runs once, so it goes back to the pool right away.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns the QUEUED row with the oldest updatedAt, or null when none is queued. Example: rows
  // queued at 100 and 200 give the one at 100, so updateState, which refreshes updatedAt, moves a
  // re-queued row behind older ones.
  @Override
  public Object getNextQueued(final Continuation<? super DownloadEntity> $completion) {
    // No bind arguments; the QUEUED literal is part of the SQL.
    final String _sql = "SELECT * FROM downloads WHERE state = 'QUEUED' ORDER BY updatedAt ASC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);

    // Lets a cancelled coroutine interrupt the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<DownloadEntity>() {
      @Override
      @Nullable
      public DownloadEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaType");
          final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaId");
          final int _cursorIndexOfEpisodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeId");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfPosterPath = CursorUtil.getColumnIndexOrThrow(_cursor, "posterPath");
          final int _cursorIndexOfQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "quality");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfReferer = CursorUtil.getColumnIndexOrThrow(_cursor, "referer");
          final int _cursorIndexOfUserAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "userAgent");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
          final int _cursorIndexOfSubtitleUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitleUrl");
          final int _cursorIndexOfSubtitleLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitleLanguage");
          final int _cursorIndexOfSubtitlePath = CursorUtil.getColumnIndexOrThrow(_cursor, "localSubtitlePath");
          final int _cursorIndexOfTotalBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "sizeBytes");
          final int _cursorIndexOfDownloadedBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedBytes");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final DownloadEntity _result;
          // An empty queue leaves the cursor empty, and the method returns null.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpMediaType;
            _tmpMediaType = _cursor.getString(_cursorIndexOfMediaType);
            final int _tmpMediaId;
            _tmpMediaId = _cursor.getInt(_cursorIndexOfMediaId);
            final String _tmpEpisodeId;
            if (_cursor.isNull(_cursorIndexOfEpisodeId)) {
              _tmpEpisodeId = null;
            } else {
              _tmpEpisodeId = _cursor.getString(_cursorIndexOfEpisodeId);
            }
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpPosterPath;
            if (_cursor.isNull(_cursorIndexOfPosterPath)) {
              _tmpPosterPath = null;
            } else {
              _tmpPosterPath = _cursor.getString(_cursorIndexOfPosterPath);
            }
            final String _tmpQuality;
            _tmpQuality = _cursor.getString(_cursorIndexOfQuality);
            final String _tmpUrl;
            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            final String _tmpReferer;
            if (_cursor.isNull(_cursorIndexOfReferer)) {
              _tmpReferer = null;
            } else {
              _tmpReferer = _cursor.getString(_cursorIndexOfReferer);
            }
            final String _tmpUserAgent;
            if (_cursor.isNull(_cursorIndexOfUserAgent)) {
              _tmpUserAgent = null;
            } else {
              _tmpUserAgent = _cursor.getString(_cursorIndexOfUserAgent);
            }
            final String _tmpFilePath;
            if (_cursor.isNull(_cursorIndexOfFilePath)) {
              _tmpFilePath = null;
            } else {
              _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            }
            final String _tmpSubtitleUrl;
            if (_cursor.isNull(_cursorIndexOfSubtitleUrl)) {
              _tmpSubtitleUrl = null;
            } else {
              _tmpSubtitleUrl = _cursor.getString(_cursorIndexOfSubtitleUrl);
            }
            final String _tmpSubtitleLanguage;
            if (_cursor.isNull(_cursorIndexOfSubtitleLanguage)) {
              _tmpSubtitleLanguage = null;
            } else {
              _tmpSubtitleLanguage = _cursor.getString(_cursorIndexOfSubtitleLanguage);
            }
            final String _tmpSubtitlePath;
            if (_cursor.isNull(_cursorIndexOfSubtitlePath)) {
              _tmpSubtitlePath = null;
            } else {
              _tmpSubtitlePath = _cursor.getString(_cursorIndexOfSubtitlePath);
            }
            final long _tmpTotalBytes;
            _tmpTotalBytes = _cursor.getLong(_cursorIndexOfTotalBytes);
            final long _tmpDownloadedBytes;
            _tmpDownloadedBytes = _cursor.getLong(_cursorIndexOfDownloadedBytes);
            final String _tmpState;
            _tmpState = _cursor.getString(_cursorIndexOfState);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _result = new DownloadEntity(_tmpId, _tmpMediaType, _tmpMediaId, _tmpEpisodeId, _tmpTitle, _tmpPosterPath, _tmpQuality, _tmpUrl, _tmpReferer, _tmpUserAgent, _tmpFilePath, _tmpSubtitleUrl, _tmpSubtitleLanguage, _tmpSubtitlePath, _tmpTotalBytes, _tmpDownloadedBytes, _tmpState, _tmpCreatedAt, _tmpUpdatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Closes the cursor even if mapping throws.
          _cursor.close();
          // One-shot query, returned to the pool after use.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Inserts or replaces one row and returns its row id; an entity with id 0 gets a new id from the
  // database.
  @Override
  public Object insert(final DownloadEntity entity, final Continuation<? super Long> $completion) {
    // true runs the write on Room's transaction executor.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // insertAndReturnId gives the rowid of the written row, which is how a caller learns the
          // id chosen for an id 0 entity.
          final Long _result = __insertionAdapterOfDownloadEntity.insertAndReturnId(entity);
          // Without this call, endTransaction would roll the insert back.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Rewrites all columns of the row whose id matches; if no row matches, nothing changes and no
  // error is raised.
  @Override
  public Object update(final DownloadEntity entity, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle binds the entity, including the trailing id, and runs the UPDATE.
          __updateAdapterOfDownloadEntity.handle(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Deletes the row with this id; a missing id deletes nothing.
  @Override
  public Object delete(final long id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // acquire hands out the shared compiled statement; release below gives it back.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        // The outer finally returns the statement even if the transaction throws.
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Returning the statement lets the next delete reuse it.
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    }, $completion);
  }

  // Writes progress, total size, state and timestamp in one statement. Example: downloadedBytes
  // 5000, totalBytes 20000, state DOWNLOADING sets those three columns plus updatedAt on row id.
  @Override
  public Object updateProgress(final long id, final long downloadedBytes, final long totalBytes, final String state, final long updatedAt, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateProgress.acquire();
        int _argIndex = 1;
        // The argument order here must match the SET order in the shared statement's SQL.
        _stmt.bindLong(_argIndex, downloadedBytes);
        _argIndex = 2;
        // totalBytes goes into the sizeBytes column.
        _stmt.bindLong(_argIndex, totalBytes);
        _argIndex = 3;
        _stmt.bindString(_argIndex, state);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, updatedAt);
        _argIndex = 5;
        // Position 5 fills the WHERE id.
        _stmt.bindLong(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Returns the shared statement to be reused by the next progress write.
          __preparedStmtOfUpdateProgress.release(_stmt);
        }
      }
    }, $completion);
  }

  // Changes only state and updatedAt; since updatedAt feeds the ordering in getAllDownloads and
  // getNextQueued, this call also moves the row in both.
  @Override
  public Object updateState(final long id, final String state, final long updatedAt, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateState.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, state);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, updatedAt);
        _argIndex = 3;
        // Position 3 fills the WHERE id.
        _stmt.bindLong(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Returns the shared statement to be reused.
          __preparedStmtOfUpdateState.release(_stmt);
        }
      }
    }, $completion);
  }

  // Records where the finished files are, then sets state and timestamp in the same statement.
  @Override
  public Object markCompleted(final long id, final String filePath, final String subtitlePath, final String state, final long updatedAt, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkCompleted.acquire();
        int _argIndex = 1;
        // filePath goes into localPath and subtitlePath into localSubtitlePath, both bound with
        // bindString.
        _stmt.bindString(_argIndex, filePath);
        _argIndex = 2;
        _stmt.bindString(_argIndex, subtitlePath);
        _argIndex = 3;
        _stmt.bindString(_argIndex, state);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, updatedAt);
        _argIndex = 5;
        // Position 5 fills the WHERE id.
        _stmt.bindLong(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Returns the shared statement to be reused.
          __preparedStmtOfMarkCompleted.release(_stmt);
        }
      }
    }, $completion);
  }

  // Emits the row count and re-runs it whenever the downloads table changes.
  @Override
  public Flow<Integer> getDownloadCount() {
    final String _sql = "SELECT COUNT(*) FROM downloads";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);

    // Watches only the downloads table, like getAllDownloads.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"downloads"}, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) returns one row, so the null branches guard only against a result with no row
          // or a NULL value.
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed on each run, while the query object stays alive for re-runs.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the pooled query only when this callable is garbage collected.
        _statement.release();
      }
    });
  }

  // Empty because every column is a primitive or a String, so no type converters are required.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
