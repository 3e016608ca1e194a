/*
 * Stores and reads watch history rows in the `watch_history` SQLite table through Room, mapping
 * each row to a `WatchHistoryEntity` and back. The two list reads return Flows that re-run their
 * query whenever Room reports a change to `watch_history`. The single-item read and all writes are
 * suspending calls run through `CoroutinesRoom.execute`. Every write runs inside a transaction on
 * the shared `__db`. Update and delete use prepared statements that are created once in the
 * constructor and borrowed per call with acquire/release.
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
import norrarix.ott.data.local.entity.WatchHistoryEntity;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WatchHistoryDao_Impl implements WatchHistoryDao {
  // Database that every query, prepared statement and transaction in this class runs against; the
  // Flow reads also observe its invalidation of `watch_history`.
  private final RoomDatabase __db;

  // Binds an entity into the insert statement; the `OR REPLACE` clause makes an insert that
  // clashes on a unique or primary key replace the existing row instead of failing.
  private final EntityInsertionAdapter<WatchHistoryEntity> __insertionAdapterOfWatchHistoryEntity;

  // Shared statements are reused across calls, so each use must pair `acquire()` with `release()`,
  // as the write methods do in their outer finally blocks.
  private final SharedSQLiteStatement __preparedStmtOfUpdateProgress;

  private final SharedSQLiteStatement __preparedStmtOfRemoveFromHistory;

  private final SharedSQLiteStatement __preparedStmtOfClearHistory;

  public WatchHistoryDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWatchHistoryEntity = new EntityInsertionAdapter<WatchHistoryEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Column order here fixes the bind indexes used below: id is 1, title 2, mediaType 3,
        // posterUrl 4, backdropUrl 5, lastPositionMs 6, totalDurationMs 7, lastWatchedAt 8.
        return "INSERT OR REPLACE INTO `watch_history` (`id`,`title`,`mediaType`,`posterUrl`,`backdropUrl`,`lastPositionMs`,`totalDurationMs`,`lastWatchedAt`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final WatchHistoryEntity entity) {
        // id and lastWatchedAt are bound without a null check, while the six other fields may be
        // null and are bound as SQL NULL in that case.
        statement.bindString(1, entity.getId());
        if (entity.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getTitle());
        }
        if (entity.getMediaType() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getMediaType());
        }
        if (entity.getPosterUrl() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getPosterUrl());
        }
        if (entity.getBackdropUrl() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getBackdropUrl());
        }
        // The position and duration getters return boxed values, so the null check comes before
        // they are unboxed into `bindLong`.
        if (entity.getLastPositionMs() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getLastPositionMs());
        }
        if (entity.getTotalDurationMs() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getTotalDurationMs());
        }
        statement.bindLong(8, entity.getLastWatchedAt());
      }
    };
    // Only lastPositionMs and lastWatchedAt change; title, URLs and totalDurationMs keep their
    // stored values.
    this.__preparedStmtOfUpdateProgress = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE watch_history SET lastPositionMs = ?, lastWatchedAt = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveFromHistory = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM watch_history WHERE id = ?";
        return _query;
      }
    };
    // No WHERE clause, so running this statement deletes every row in the table.
    this.__preparedStmtOfClearHistory = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM watch_history";
        return _query;
      }
    };
  }

  // Each time Room invalidates `watch_history`, the callable re-runs and the Flow emits a fresh
  // list, newest `lastWatchedAt` first; an empty table emits an empty list.
  @Override
  public Flow<List<WatchHistoryEntity>> getAllHistory() {
    final String _sql = "SELECT * FROM watch_history ORDER BY lastWatchedAt DESC";
    // Takes no arguments. The statement stays alive for as long as the callable exists, because
    // every re-run of the Flow reuses it, and it is only released in `finalize()` below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);

    return CoroutinesRoom.createFlow(__db, false, new String[] {"watch_history"}, new Callable<List<WatchHistoryEntity>>() {
      @Override
      @NonNull
      public List<WatchHistoryEntity> call() throws Exception {
        // A null cancellation signal is passed, so a running Flow query cannot be cancelled
        // part-way through.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run instead of relying on the `SELECT
          // *` order; a missing column throws instead of reading the wrong data.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaType");
          final int _cursorIndexOfPosterUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "posterUrl");
          final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropUrl");
          final int _cursorIndexOfLastPositionMs = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPositionMs");
          final int _cursorIndexOfTotalDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "totalDurationMs");
          final int _cursorIndexOfLastWatchedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastWatchedAt");
          // The list is sized to the row count up front, so adding the rows does not grow it.
          final List<WatchHistoryEntity> _result = new ArrayList<WatchHistoryEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final WatchHistoryEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpTitle;
            // Each nullable column is tested with `isNull` first, so a SQL NULL reaches the entity
            // as null rather than as whatever `getString` or `getLong` would return for it.
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpMediaType;
            if (_cursor.isNull(_cursorIndexOfMediaType)) {
              _tmpMediaType = null;
            } else {
              _tmpMediaType = _cursor.getString(_cursorIndexOfMediaType);
            }
            final String _tmpPosterUrl;
            if (_cursor.isNull(_cursorIndexOfPosterUrl)) {
              _tmpPosterUrl = null;
            } else {
              _tmpPosterUrl = _cursor.getString(_cursorIndexOfPosterUrl);
            }
            final String _tmpBackdropUrl;
            if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
              _tmpBackdropUrl = null;
            } else {
              _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
            }
            // Kept boxed as `Long` so that an unknown position can still be told apart from a real
            // position of 0.
            final Long _tmpLastPositionMs;
            if (_cursor.isNull(_cursorIndexOfLastPositionMs)) {
              _tmpLastPositionMs = null;
            } else {
              _tmpLastPositionMs = _cursor.getLong(_cursorIndexOfLastPositionMs);
            }
            final Long _tmpTotalDurationMs;
            if (_cursor.isNull(_cursorIndexOfTotalDurationMs)) {
              _tmpTotalDurationMs = null;
            } else {
              _tmpTotalDurationMs = _cursor.getLong(_cursorIndexOfTotalDurationMs);
            }
            final long _tmpLastWatchedAt;
            // Read as a primitive with no null check, matching the non-null binding used on
            // insert.
            _tmpLastWatchedAt = _cursor.getLong(_cursorIndexOfLastWatchedAt);
            _item = new WatchHistoryEntity(_tmpId, _tmpTitle, _tmpMediaType, _tmpPosterUrl, _tmpBackdropUrl, _tmpLastPositionMs, _tmpTotalDurationMs, _tmpLastWatchedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the shared query object only when the callable is garbage-collected, since the
      // Flow may re-run the query at any time before then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Same mapping and observation as `getAllHistory`; the only difference is the row limit in the
  // SQL.
  @Override
  public Flow<List<WatchHistoryEntity>> getRecentHistory() {
    // With 25 rows stored, only the 20 with the largest `lastWatchedAt` are emitted, in descending
    // order; with 5 rows, all 5 are emitted.
    final String _sql = "SELECT * FROM watch_history ORDER BY lastWatchedAt DESC LIMIT 20";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);

    return CoroutinesRoom.createFlow(__db, false, new String[] {"watch_history"}, new Callable<List<WatchHistoryEntity>>() {
      @Override
      @NonNull
      public List<WatchHistoryEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaType");
          final int _cursorIndexOfPosterUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "posterUrl");
          final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropUrl");
          final int _cursorIndexOfLastPositionMs = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPositionMs");
          final int _cursorIndexOfTotalDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "totalDurationMs");
          final int _cursorIndexOfLastWatchedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastWatchedAt");
          final List<WatchHistoryEntity> _result = new ArrayList<WatchHistoryEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final WatchHistoryEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpMediaType;
            if (_cursor.isNull(_cursorIndexOfMediaType)) {
              _tmpMediaType = null;
            } else {
              _tmpMediaType = _cursor.getString(_cursorIndexOfMediaType);
            }
            final String _tmpPosterUrl;
            if (_cursor.isNull(_cursorIndexOfPosterUrl)) {
              _tmpPosterUrl = null;
            } else {
              _tmpPosterUrl = _cursor.getString(_cursorIndexOfPosterUrl);
            }
            final String _tmpBackdropUrl;
            if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
              _tmpBackdropUrl = null;
            } else {
              _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
            }
            final Long _tmpLastPositionMs;
            if (_cursor.isNull(_cursorIndexOfLastPositionMs)) {
              _tmpLastPositionMs = null;
            } else {
              _tmpLastPositionMs = _cursor.getLong(_cursorIndexOfLastPositionMs);
            }
            final Long _tmpTotalDurationMs;
            if (_cursor.isNull(_cursorIndexOfTotalDurationMs)) {
              _tmpTotalDurationMs = null;
            } else {
              _tmpTotalDurationMs = _cursor.getLong(_cursorIndexOfTotalDurationMs);
            }
            final long _tmpLastWatchedAt;
            _tmpLastWatchedAt = _cursor.getLong(_cursorIndexOfLastWatchedAt);
            _item = new WatchHistoryEntity(_tmpId, _tmpTitle, _tmpMediaType, _tmpPosterUrl, _tmpBackdropUrl, _tmpLastPositionMs, _tmpTotalDurationMs, _tmpLastWatchedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // A one-shot suspending lookup. Unlike the Flow reads it is not re-run on table changes, and the
  // cancellation signal lets a cancelled coroutine abort the running query.
  @Override
  public Object getHistoryItem(final String id, final Continuation<? super WatchHistoryEntity> $completion) {
    final String _sql = "SELECT * FROM watch_history WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound to the single `?` placeholder at index 1.
    _statement.bindString(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<WatchHistoryEntity>() {
      @Override
      @Nullable
      public WatchHistoryEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaType");
          final int _cursorIndexOfPosterUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "posterUrl");
          final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropUrl");
          final int _cursorIndexOfLastPositionMs = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPositionMs");
          final int _cursorIndexOfTotalDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "totalDurationMs");
          final int _cursorIndexOfLastWatchedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastWatchedAt");
          final WatchHistoryEntity _result;
          // Only the first row is read. If no row has this id, the method completes with null
          // rather than throwing.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpMediaType;
            if (_cursor.isNull(_cursorIndexOfMediaType)) {
              _tmpMediaType = null;
            } else {
              _tmpMediaType = _cursor.getString(_cursorIndexOfMediaType);
            }
            final String _tmpPosterUrl;
            if (_cursor.isNull(_cursorIndexOfPosterUrl)) {
              _tmpPosterUrl = null;
            } else {
              _tmpPosterUrl = _cursor.getString(_cursorIndexOfPosterUrl);
            }
            final String _tmpBackdropUrl;
            if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
              _tmpBackdropUrl = null;
            } else {
              _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
            }
            final Long _tmpLastPositionMs;
            if (_cursor.isNull(_cursorIndexOfLastPositionMs)) {
              _tmpLastPositionMs = null;
            } else {
              _tmpLastPositionMs = _cursor.getLong(_cursorIndexOfLastPositionMs);
            }
            final Long _tmpTotalDurationMs;
            if (_cursor.isNull(_cursorIndexOfTotalDurationMs)) {
              _tmpTotalDurationMs = null;
            } else {
              _tmpTotalDurationMs = _cursor.getLong(_cursorIndexOfTotalDurationMs);
            }
            final long _tmpLastWatchedAt;
            _tmpLastWatchedAt = _cursor.getLong(_cursorIndexOfLastWatchedAt);
            _result = new WatchHistoryEntity(_tmpId, _tmpTitle, _tmpMediaType, _tmpPosterUrl, _tmpBackdropUrl, _tmpLastPositionMs, _tmpTotalDurationMs, _tmpLastWatchedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // The query object is released right after its single run, unlike the Flow reads, which
          // keep theirs until `finalize()`.
          _statement.release();
        }
      }
    }, $completion);
  }

  // The insert runs in a write transaction on a Room-managed context; with `OR REPLACE`, calling
  // this again for an existing id overwrites the whole stored row.
  @Override
  public Object addToHistory(final WatchHistoryEntity item, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // `setTransactionSuccessful` is reached only if the insert does not throw; otherwise
        // `endTransaction` in the finally block rolls the insert back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfWatchHistoryEntity.insert(item);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Binds progressMs into lastPositionMs, watchedAt into lastWatchedAt, and id into the WHERE
  // clause. For example, `("a", 90000, 1700)` sets row `a` to position 90000 and timestamp 1700.
  @Override
  public Object updateProgress(final String id, final long progressMs, final long watchedAt, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is acquired before the outer try, and the outer finally returns it to the
        // shared pool even when the update or the transaction throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateProgress.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, progressMs);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, watchedAt);
        _argIndex = 3;
        _stmt.bindString(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            // The affected-row count is ignored: an id with no row changes nothing and does not
            // insert a row, so `addToHistory` must have created the entry first.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateProgress.release(_stmt);
        }
      }
    }, $completion);
  }

  // Deletes only the row whose id matches; an unknown id leaves the table unchanged and completes
  // normally.
  @Override
  public Object removeFromHistory(final String id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveFromHistory.acquire();
        int _argIndex = 1;
        // The id is bound before the try, so the statement is configured before the transaction
        // begins.
        _stmt.bindString(_argIndex, id);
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
          __preparedStmtOfRemoveFromHistory.release(_stmt);
        }
      }
    }, $completion);
  }

  // Removes every row in one transaction; observers of the two Flow reads then receive empty
  // lists.
  @Override
  public Object clearHistory(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // No arguments are bound, because the DELETE statement has no placeholders.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearHistory.acquire();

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
          __preparedStmtOfClearHistory.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns an empty list, since no field in this table's mapping uses a type converter.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
