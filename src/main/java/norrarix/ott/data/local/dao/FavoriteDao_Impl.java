/*
 * Keeps a favorites table in SQLite through Room and exposes it as coroutine reads and writes. The
 * constructor binds one insert adapter and two reusable delete statements to the database. Each
 * read method binds its arguments once into a pooled query and hands a Callable to
 * CoroutinesRoom.createFlow. That flow re-runs the Callable whenever the favorites table is
 * invalidated and emits the freshly mapped result. Each write method runs its statement inside a
 * transaction on a suspend continuation, and those committed writes are what make the open flows
 * emit again.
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
import norrarix.ott.data.local.entity.FavoriteEntity;

/**
 * Silences the unchecked and deprecation warnings that the Room adapter and statement types raise
 * in this class.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FavoriteDao_Impl implements FavoriteDao {
  // Every statement, query and transaction in this class runs against this database, so all
  // methods share its connection pool and its invalidation tracker.
  private final RoomDatabase __db;

  // Holds the upsert statement used by addFavorite, compiled on first use and reused after that.
  private final EntityInsertionAdapter<FavoriteEntity> __insertionAdapterOfFavoriteEntity;

  // Shared delete-by-id statement used by removeFavorite; every call must acquire it and then
  // release it, because one compiled instance is reused across calls.
  private final SharedSQLiteStatement __preparedStmtOfRemoveFavorite;

  // Shared statement that empties the table, used by clearAllFavorites under the same
  // acquire/release rule as the delete-by-id statement.
  private final SharedSQLiteStatement __preparedStmtOfClearAllFavorites;

  public FavoriteDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // The adapter pairs the insert SQL with a bind method that maps one FavoriteEntity onto the
    // seventeen placeholders.
    this.__insertionAdapterOfFavoriteEntity = new EntityInsertionAdapter<FavoriteEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The column order here fixes the placeholder indexes used in bind, so adding or
        // reordering a column means changing both places together. OR REPLACE means a row that
        // conflicts on a unique key is deleted and rewritten rather than the insert failing, so
        // re-adding an existing favorite overwrites all of its fields, including addedAt.
        return "INSERT OR REPLACE INTO `favorites` (`id`,`title`,`originalName`,`posterUrl`,`mediaType`,`addedAt`,`tmdbId`,`traktId`,`releaseDate`,`year`,`genres`,`backdropUrl`,`posterUrlHd`,`logoUrl`,`logoUrlHd`,`overview`,`rating`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final FavoriteEntity entity) {
        // The id is bound with no null check, so callers must never pass an entity whose id is
        // null; it is also the key that removeFavorite and isFavorite match on.
        statement.bindString(1, entity.getId());
        // Each nullable text field is written as SQL NULL when absent; the read paths turn NULL
        // back into a Java null.
        if (entity.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getTitle());
        }
        if (entity.getOriginalName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getOriginalName());
        }
        if (entity.getPosterUrl() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getPosterUrl());
        }
        if (entity.getMediaType() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getMediaType());
        }
        // addedAt is a primitive long and is always bound. All three list queries sort on it,
        // newest first.
        statement.bindLong(6, entity.getAddedAt());
        if (entity.getTmdbId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getTmdbId());
        }
        // traktId is the only nullable numeric column: it is bound as an integer here and read
        // back into an Integer by the queries.
        if (entity.getTraktId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getTraktId());
        }
        if (entity.getReleaseDate() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getReleaseDate());
        }
        if (entity.getYear() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getYear());
        }
        if (entity.getGenres() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getGenres());
        }
        if (entity.getBackdropUrl() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getBackdropUrl());
        }
        if (entity.getPosterUrlHd() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getPosterUrlHd());
        }
        if (entity.getLogoUrl() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getLogoUrl());
        }
        if (entity.getLogoUrlHd() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getLogoUrlHd());
        }
        if (entity.getOverview() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getOverview());
        }
        if (entity.getRating() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getRating());
        }
      }
    };
    // The delete removes at most the rows whose id equals the bound value; the argument is bound
    // on each call in removeFavorite.
    this.__preparedStmtOfRemoveFavorite = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM favorites WHERE id = ?";
        return _query;
      }
    };
    // The statement has no WHERE clause, so executing it removes every row in the table.
    this.__preparedStmtOfClearAllFavorites = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM favorites";
        return _query;
      }
    };
  }

  // Emits every favorite, newest first, and emits a new list each time the favorites table
  // changes. The list is empty when the table has no rows.
  @Override
  public Flow<List<FavoriteEntity>> getAllFavorites() {
    final String _sql = "SELECT * FROM favorites ORDER BY addedAt DESC";
    // Takes a query with zero bind slots from Room's pool. The same statement object is reused on
    // every re-emission and is only returned to the pool by the finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);

    // Passing false for inTransaction runs each re-query without an explicit transaction, and the
    // table list ["favorites"] is what the invalidation tracker watches to decide when to re-run
    // call().
    return CoroutinesRoom.createFlow(__db, false, new String[] {"favorites"}, new Callable<List<FavoriteEntity>>() {
      @Override
      @NonNull
      public List<FavoriteEntity> call() throws Exception {
        // The false argument asks for no copy of the cursor, and the null means the query gets no
        // cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per query run, and a missing column throws
          // before any row is read, so a schema change that renames a column fails loudly instead
          // of mapping the wrong data.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfOriginalName = CursorUtil.getColumnIndexOrThrow(_cursor, "originalName");
          final int _cursorIndexOfPosterUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "posterUrl");
          final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaType");
          final int _cursorIndexOfAddedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "addedAt");
          final int _cursorIndexOfTmdbId = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbId");
          final int _cursorIndexOfTraktId = CursorUtil.getColumnIndexOrThrow(_cursor, "traktId");
          final int _cursorIndexOfReleaseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "releaseDate");
          final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
          final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "genres");
          final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropUrl");
          final int _cursorIndexOfPosterUrlHd = CursorUtil.getColumnIndexOrThrow(_cursor, "posterUrlHd");
          final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
          final int _cursorIndexOfLogoUrlHd = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrlHd");
          final int _cursorIndexOfOverview = CursorUtil.getColumnIndexOrThrow(_cursor, "overview");
          final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
          // Presizes the list to the cursor's row count so the loop never has to grow it.
          final List<FavoriteEntity> _result = new ArrayList<FavoriteEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final FavoriteEntity _item;
            final String _tmpId;
            // The id is read without a null check, matching the write side, which always binds a
            // string.
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpOriginalName;
            if (_cursor.isNull(_cursorIndexOfOriginalName)) {
              _tmpOriginalName = null;
            } else {
              _tmpOriginalName = _cursor.getString(_cursorIndexOfOriginalName);
            }
            final String _tmpPosterUrl;
            if (_cursor.isNull(_cursorIndexOfPosterUrl)) {
              _tmpPosterUrl = null;
            } else {
              _tmpPosterUrl = _cursor.getString(_cursorIndexOfPosterUrl);
            }
            final String _tmpMediaType;
            if (_cursor.isNull(_cursorIndexOfMediaType)) {
              _tmpMediaType = null;
            } else {
              _tmpMediaType = _cursor.getString(_cursorIndexOfMediaType);
            }
            final long _tmpAddedAt;
            // addedAt is read as a primitive long, mirroring the always-bound value written by the
            // insert adapter.
            _tmpAddedAt = _cursor.getLong(_cursorIndexOfAddedAt);
            final String _tmpTmdbId;
            if (_cursor.isNull(_cursorIndexOfTmdbId)) {
              _tmpTmdbId = null;
            } else {
              _tmpTmdbId = _cursor.getString(_cursorIndexOfTmdbId);
            }
            final Integer _tmpTraktId;
            if (_cursor.isNull(_cursorIndexOfTraktId)) {
              _tmpTraktId = null;
            } else {
              // traktId is stored as an integer but read back with getInt into an Integer, so SQL
              // NULL stays null instead of becoming 0.
              _tmpTraktId = _cursor.getInt(_cursorIndexOfTraktId);
            }
            final String _tmpReleaseDate;
            if (_cursor.isNull(_cursorIndexOfReleaseDate)) {
              _tmpReleaseDate = null;
            } else {
              _tmpReleaseDate = _cursor.getString(_cursorIndexOfReleaseDate);
            }
            final String _tmpYear;
            if (_cursor.isNull(_cursorIndexOfYear)) {
              _tmpYear = null;
            } else {
              _tmpYear = _cursor.getString(_cursorIndexOfYear);
            }
            final String _tmpGenres;
            if (_cursor.isNull(_cursorIndexOfGenres)) {
              _tmpGenres = null;
            } else {
              _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
            }
            final String _tmpBackdropUrl;
            if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
              _tmpBackdropUrl = null;
            } else {
              _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
            }
            final String _tmpPosterUrlHd;
            if (_cursor.isNull(_cursorIndexOfPosterUrlHd)) {
              _tmpPosterUrlHd = null;
            } else {
              _tmpPosterUrlHd = _cursor.getString(_cursorIndexOfPosterUrlHd);
            }
            final String _tmpLogoUrl;
            if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
              _tmpLogoUrl = null;
            } else {
              _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
            }
            final String _tmpLogoUrlHd;
            if (_cursor.isNull(_cursorIndexOfLogoUrlHd)) {
              _tmpLogoUrlHd = null;
            } else {
              _tmpLogoUrlHd = _cursor.getString(_cursorIndexOfLogoUrlHd);
            }
            final String _tmpOverview;
            if (_cursor.isNull(_cursorIndexOfOverview)) {
              _tmpOverview = null;
            } else {
              _tmpOverview = _cursor.getString(_cursorIndexOfOverview);
            }
            final String _tmpRating;
            if (_cursor.isNull(_cursorIndexOfRating)) {
              _tmpRating = null;
            } else {
              _tmpRating = _cursor.getString(_cursorIndexOfRating);
            }
            // Constructor arguments follow the same seventeen-column order as the insert
            // statement; keep the two lists aligned when the entity changes.
            _item = new FavoriteEntity(_tmpId, _tmpTitle, _tmpOriginalName, _tmpPosterUrl, _tmpMediaType, _tmpAddedAt, _tmpTmdbId, _tmpTraktId, _tmpReleaseDate, _tmpYear, _tmpGenres, _tmpBackdropUrl, _tmpPosterUrlHd, _tmpLogoUrl, _tmpLogoUrlHd, _tmpOverview, _tmpRating);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed on both the normal and the exception path, so a failed mapping
          // does not leak it; the pooled statement stays held for the next emission.
          _cursor.close();
        }
      }

      // Returns the pooled query only when this Callable is garbage-collected, which ties the
      // statement's lifetime to the flow that still holds it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Emits favorites whose mediaType equals the argument exactly, newest first. Because it uses SQL
  // equality, rows with a NULL mediaType never match any argument.
  @Override
  public Flow<List<FavoriteEntity>> getFavoritesByType(final String mediaType) {
    final String _sql = "SELECT * FROM favorites WHERE mediaType = ? ORDER BY addedAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The argument is bound once, when the flow is created; later emissions reuse this binding, so
    // a different type needs a new call and a new flow.
    _statement.bindString(_argIndex, mediaType);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"favorites"}, new Callable<List<FavoriteEntity>>() {
      @Override
      @NonNull
      public List<FavoriteEntity> call() throws Exception {
        // Each run reads through the same cursor-to-entity mapping as getAllFavorites, column by
        // column, with the same null handling.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfOriginalName = CursorUtil.getColumnIndexOrThrow(_cursor, "originalName");
          final int _cursorIndexOfPosterUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "posterUrl");
          final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaType");
          final int _cursorIndexOfAddedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "addedAt");
          final int _cursorIndexOfTmdbId = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbId");
          final int _cursorIndexOfTraktId = CursorUtil.getColumnIndexOrThrow(_cursor, "traktId");
          final int _cursorIndexOfReleaseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "releaseDate");
          final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
          final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "genres");
          final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropUrl");
          final int _cursorIndexOfPosterUrlHd = CursorUtil.getColumnIndexOrThrow(_cursor, "posterUrlHd");
          final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
          final int _cursorIndexOfLogoUrlHd = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrlHd");
          final int _cursorIndexOfOverview = CursorUtil.getColumnIndexOrThrow(_cursor, "overview");
          final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
          // Presized to the filtered row count; an unmatched type yields an empty list rather than
          // null.
          final List<FavoriteEntity> _result = new ArrayList<FavoriteEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final FavoriteEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpOriginalName;
            if (_cursor.isNull(_cursorIndexOfOriginalName)) {
              _tmpOriginalName = null;
            } else {
              _tmpOriginalName = _cursor.getString(_cursorIndexOfOriginalName);
            }
            final String _tmpPosterUrl;
            if (_cursor.isNull(_cursorIndexOfPosterUrl)) {
              _tmpPosterUrl = null;
            } else {
              _tmpPosterUrl = _cursor.getString(_cursorIndexOfPosterUrl);
            }
            final String _tmpMediaType;
            if (_cursor.isNull(_cursorIndexOfMediaType)) {
              _tmpMediaType = null;
            } else {
              _tmpMediaType = _cursor.getString(_cursorIndexOfMediaType);
            }
            final long _tmpAddedAt;
            _tmpAddedAt = _cursor.getLong(_cursorIndexOfAddedAt);
            final String _tmpTmdbId;
            if (_cursor.isNull(_cursorIndexOfTmdbId)) {
              _tmpTmdbId = null;
            } else {
              _tmpTmdbId = _cursor.getString(_cursorIndexOfTmdbId);
            }
            final Integer _tmpTraktId;
            if (_cursor.isNull(_cursorIndexOfTraktId)) {
              _tmpTraktId = null;
            } else {
              _tmpTraktId = _cursor.getInt(_cursorIndexOfTraktId);
            }
            final String _tmpReleaseDate;
            if (_cursor.isNull(_cursorIndexOfReleaseDate)) {
              _tmpReleaseDate = null;
            } else {
              _tmpReleaseDate = _cursor.getString(_cursorIndexOfReleaseDate);
            }
            final String _tmpYear;
            if (_cursor.isNull(_cursorIndexOfYear)) {
              _tmpYear = null;
            } else {
              _tmpYear = _cursor.getString(_cursorIndexOfYear);
            }
            final String _tmpGenres;
            if (_cursor.isNull(_cursorIndexOfGenres)) {
              _tmpGenres = null;
            } else {
              _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
            }
            final String _tmpBackdropUrl;
            if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
              _tmpBackdropUrl = null;
            } else {
              _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
            }
            final String _tmpPosterUrlHd;
            if (_cursor.isNull(_cursorIndexOfPosterUrlHd)) {
              _tmpPosterUrlHd = null;
            } else {
              _tmpPosterUrlHd = _cursor.getString(_cursorIndexOfPosterUrlHd);
            }
            final String _tmpLogoUrl;
            if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
              _tmpLogoUrl = null;
            } else {
              _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
            }
            final String _tmpLogoUrlHd;
            if (_cursor.isNull(_cursorIndexOfLogoUrlHd)) {
              _tmpLogoUrlHd = null;
            } else {
              _tmpLogoUrlHd = _cursor.getString(_cursorIndexOfLogoUrlHd);
            }
            final String _tmpOverview;
            if (_cursor.isNull(_cursorIndexOfOverview)) {
              _tmpOverview = null;
            } else {
              _tmpOverview = _cursor.getString(_cursorIndexOfOverview);
            }
            final String _tmpRating;
            if (_cursor.isNull(_cursorIndexOfRating)) {
              _tmpRating = null;
            } else {
              _tmpRating = _cursor.getString(_cursorIndexOfRating);
            }
            // Builds the entity in the insert column order; a field added to the entity has to be
            // read here as well as in the other two list queries.
            _item = new FavoriteEntity(_tmpId, _tmpTitle, _tmpOriginalName, _tmpPosterUrl, _tmpMediaType, _tmpAddedAt, _tmpTmdbId, _tmpTraktId, _tmpReleaseDate, _tmpYear, _tmpGenres, _tmpBackdropUrl, _tmpPosterUrlHd, _tmpLogoUrl, _tmpLogoUrlHd, _tmpOverview, _tmpRating);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is released after each emission whether mapping succeeds or throws.
          _cursor.close();
        }
      }

      // Returns this flow's pooled, already-bound query when the Callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Emits whether a row with the given id exists and emits again after any change to the table.
  // For example, after addFavorite with id "m1" it moves from false to true, and back to false
  // after removeFavorite("m1").
  @Override
  public Flow<Boolean> isFavorite(final String id) {
    // EXISTS stops at the first match and always yields exactly one row holding 0 or 1, so the
    // cost does not grow with duplicate matches.
    final String _sql = "SELECT EXISTS(SELECT 1 FROM favorites WHERE id = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, id);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"favorites"}, new Callable<Boolean>() {
      @Override
      @NonNull
      public Boolean call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Boolean _result;
          // Handles the case where the cursor has no row by returning null. With EXISTS there is
          // always one row, so in practice the true or false branch is taken.
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            // A NULL in the single column maps to a null Boolean rather than to false.
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            // Turns the SQLite integer into a Boolean: 1 gives true, 0 gives false, and any other
            // non-zero value would also give true.
            _result = _tmp == null ? null : _tmp != 0;
          } else {
            _result = null;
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

  // Upserts one favorite as a suspend call. The Object return and the Continuation parameter are
  // the Java form of a Kotlin suspend function, and the write fires invalidation, so every open
  // favorites flow emits again.
  @Override
  public Object addFavorite(final FavoriteEntity favorite, final Continuation<? super Unit> $completion) {
    // Passing true asks Room to run the Callable with transaction semantics, on its dispatcher,
    // off the caller's thread.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Only setTransactionSuccessful marks the work for commit. If insert throws, that call is
        // skipped and endTransaction in finally rolls the insert back, and the exception then
        // reaches the suspended caller.
        __db.beginTransaction();
        try {
          __insertionAdapterOfFavoriteEntity.insert(favorite);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Deletes the favorite with this id as a suspend call. An id with no matching row changes
  // nothing and still completes normally.
  @Override
  public Object removeFavorite(final String id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Borrows the shared compiled statement. Its argument is bound fresh on each call, so no
        // value carries over from a previous caller.
        final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveFavorite.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, id);
        // The outer try returns the shared statement even if beginning, executing or ending the
        // transaction throws; otherwise the statement would stay held by this call.
        try {
          __db.beginTransaction();
          try {
            // The count of deleted rows that this returns is not used; removal succeeds silently
            // whether zero or one row matched.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; a failed delete
            // is rolled back here before the statement is released.
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfRemoveFavorite.release(_stmt);
        }
      }
    }, $completion);
  }

  // Removes every favorite in one transaction, so observers see the list go straight from its old
  // contents to empty, with no partial state in between.
  @Override
  public Object clearAllFavorites(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Borrows the shared statement, which takes no arguments, so there is nothing to bind
        // before it runs.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllFavorites.acquire();

        try {
          __db.beginTransaction();
          try {
            // Deletes every row; the count it returns is not used, and an already empty table
            // completes normally.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Releases the shared statement after the transaction has ended, on both the success and
          // the failure path.
          __preparedStmtOfClearAllFavorites.release(_stmt);
        }
      }
    }, $completion);
  }

  // Emits favorites whose title contains the query text, newest first, and re-runs on every table
  // change. Rows with a NULL title never match.
  @Override
  public Flow<List<FavoriteEntity>> searchFavorites(final String query) {
    // The argument is wrapped as '%' || ? || '%' in SQL, so it is matched as a substring anywhere
    // in the title. SQLite's default LIKE ignores case only for ASCII letters, so "star" matches a
    // title such as "Lone Star Run". Any % or _ typed by the user acts as a wildcard, because the
    // query text is not escaped.
    final String _sql = "SELECT * FROM favorites WHERE title LIKE '%' || ? || '%' ORDER BY addedAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound once, when the flow is built, so changing the search text means calling this method
    // again for a new flow.
    _statement.bindString(_argIndex, query);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"favorites"}, new Callable<List<FavoriteEntity>>() {
      @Override
      @NonNull
      public List<FavoriteEntity> call() throws Exception {
        // Uses the same query mode as the other reads: no cursor copy and no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfOriginalName = CursorUtil.getColumnIndexOrThrow(_cursor, "originalName");
          final int _cursorIndexOfPosterUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "posterUrl");
          final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaType");
          final int _cursorIndexOfAddedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "addedAt");
          final int _cursorIndexOfTmdbId = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbId");
          final int _cursorIndexOfTraktId = CursorUtil.getColumnIndexOrThrow(_cursor, "traktId");
          final int _cursorIndexOfReleaseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "releaseDate");
          final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
          final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "genres");
          final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropUrl");
          final int _cursorIndexOfPosterUrlHd = CursorUtil.getColumnIndexOrThrow(_cursor, "posterUrlHd");
          final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
          final int _cursorIndexOfLogoUrlHd = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrlHd");
          final int _cursorIndexOfOverview = CursorUtil.getColumnIndexOrThrow(_cursor, "overview");
          final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
          // Presized to the number of matching rows; no match yields an empty list.
          final List<FavoriteEntity> _result = new ArrayList<FavoriteEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final FavoriteEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpOriginalName;
            if (_cursor.isNull(_cursorIndexOfOriginalName)) {
              _tmpOriginalName = null;
            } else {
              _tmpOriginalName = _cursor.getString(_cursorIndexOfOriginalName);
            }
            final String _tmpPosterUrl;
            if (_cursor.isNull(_cursorIndexOfPosterUrl)) {
              _tmpPosterUrl = null;
            } else {
              _tmpPosterUrl = _cursor.getString(_cursorIndexOfPosterUrl);
            }
            final String _tmpMediaType;
            if (_cursor.isNull(_cursorIndexOfMediaType)) {
              _tmpMediaType = null;
            } else {
              _tmpMediaType = _cursor.getString(_cursorIndexOfMediaType);
            }
            final long _tmpAddedAt;
            _tmpAddedAt = _cursor.getLong(_cursorIndexOfAddedAt);
            final String _tmpTmdbId;
            if (_cursor.isNull(_cursorIndexOfTmdbId)) {
              _tmpTmdbId = null;
            } else {
              _tmpTmdbId = _cursor.getString(_cursorIndexOfTmdbId);
            }
            final Integer _tmpTraktId;
            if (_cursor.isNull(_cursorIndexOfTraktId)) {
              _tmpTraktId = null;
            } else {
              _tmpTraktId = _cursor.getInt(_cursorIndexOfTraktId);
            }
            final String _tmpReleaseDate;
            if (_cursor.isNull(_cursorIndexOfReleaseDate)) {
              _tmpReleaseDate = null;
            } else {
              _tmpReleaseDate = _cursor.getString(_cursorIndexOfReleaseDate);
            }
            final String _tmpYear;
            if (_cursor.isNull(_cursorIndexOfYear)) {
              _tmpYear = null;
            } else {
              _tmpYear = _cursor.getString(_cursorIndexOfYear);
            }
            final String _tmpGenres;
            if (_cursor.isNull(_cursorIndexOfGenres)) {
              _tmpGenres = null;
            } else {
              _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
            }
            final String _tmpBackdropUrl;
            if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
              _tmpBackdropUrl = null;
            } else {
              _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
            }
            final String _tmpPosterUrlHd;
            if (_cursor.isNull(_cursorIndexOfPosterUrlHd)) {
              _tmpPosterUrlHd = null;
            } else {
              _tmpPosterUrlHd = _cursor.getString(_cursorIndexOfPosterUrlHd);
            }
            final String _tmpLogoUrl;
            if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
              _tmpLogoUrl = null;
            } else {
              _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
            }
            final String _tmpLogoUrlHd;
            if (_cursor.isNull(_cursorIndexOfLogoUrlHd)) {
              _tmpLogoUrlHd = null;
            } else {
              _tmpLogoUrlHd = _cursor.getString(_cursorIndexOfLogoUrlHd);
            }
            final String _tmpOverview;
            if (_cursor.isNull(_cursorIndexOfOverview)) {
              _tmpOverview = null;
            } else {
              _tmpOverview = _cursor.getString(_cursorIndexOfOverview);
            }
            final String _tmpRating;
            if (_cursor.isNull(_cursorIndexOfRating)) {
              _tmpRating = null;
            } else {
              _tmpRating = _cursor.getString(_cursorIndexOfRating);
            }
            // Same seventeen-field construction as the other list queries, in the insert column
            // order.
            _item = new FavoriteEntity(_tmpId, _tmpTitle, _tmpOriginalName, _tmpPosterUrl, _tmpMediaType, _tmpAddedAt, _tmpTmdbId, _tmpTraktId, _tmpReleaseDate, _tmpYear, _tmpGenres, _tmpBackdropUrl, _tmpPosterUrlHd, _tmpLogoUrl, _tmpLogoUrlHd, _tmpOverview, _tmpRating);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns this search's bound query to the pool once the flow's Callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Emits the number of stored favorites and re-counts on each change to the table; an empty table
  // emits 0.
  @Override
  public Flow<Integer> getFavoriteCount() {
    // COUNT(*) always returns exactly one row, so the null branches below are fallbacks for a row
    // or value that never comes back.
    final String _sql = "SELECT COUNT(*) FROM favorites";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);

    return CoroutinesRoom.createFlow(__db, false, new String[] {"favorites"}, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            // Passes the count through unchanged; for three stored favorites the single row holds
            // 3 and that value is emitted.
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns this count's pooled query once the Callable is collected, as the other flows do.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Room asks this for the type converters the class needs. The list is empty because every column
  // here is read and written directly as a string or a number.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
