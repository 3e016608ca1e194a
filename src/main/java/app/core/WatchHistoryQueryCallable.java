/*
 * Reads watch-history rows with a prepared query on the DAO's database and turns each row into a
 * WatchHistoryEntity; kind chooses the shape of the result. Kind 0 and every kind above 1 return a
 * list of all rows. Kind 1 returns the first row or null, and releases its query as soon as it has
 * read it. Every branch looks up column positions by name once, before reading any row, and closes
 * the cursor in a finally block, so an exception while mapping a row still frees the cursor.
 */
package app.core;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import norrarix.ott.data.local.entity.WatchHistoryEntity;

public final class WatchHistoryQueryCallable implements Callable {
    public final int kind;
    public final WatchHistoryDaoImpl dao;
    public final BoundQuery query;

    public WatchHistoryQueryCallable(WatchHistoryDaoImpl dao, BoundQuery query, int kind) {
        this.kind = kind;
        this.dao = dao;
        this.query = query;
    }

    @Override
    public final Object call() {
        // All three branches map rows in the same way, so a new column or a changed constructor
        // must be updated in all three.
        switch (this.kind) {
            case 0: {
                Cursor cursor = QueryHelper.query(dao.database, this.query, false);
                ArrayList list;
                try {
                    // Looking each column up by name keeps the mapping correct even if the query
                    // selects its columns in a different order.
                    int idIndex = CursorHelper.indexOf(cursor, "id");
                    int mediaIdIndex = CursorHelper.indexOf(cursor, "mediaId");
                    int mediaTypeIndex = CursorHelper.indexOf(cursor, "mediaType");
                    int titleIndex = CursorHelper.indexOf(cursor, "title");
                    int posterPathIndex = CursorHelper.indexOf(cursor, "posterPath");
                    int backdropPathIndex = CursorHelper.indexOf(cursor, "backdropPath");
                    int overviewIndex = CursorHelper.indexOf(cursor, "overview");
                    int voteAverageIndex = CursorHelper.indexOf(cursor, "voteAverage");
                    int releaseDateIndex = CursorHelper.indexOf(cursor, "releaseDate");
                    int watchedAtIndex = CursorHelper.indexOf(cursor, "watchedAt");
                    int progressMsIndex = CursorHelper.indexOf(cursor, "progressMs");
                    int durationMsIndex = CursorHelper.indexOf(cursor, "durationMs");
                    // Sizing the list to the row count avoids regrowth; a query with no matches
                    // yields an empty list, never null.
                    list = new ArrayList(cursor.getCount());
                    // A fresh cursor sits before the first row, so the first moveToNext lands on
                    // row 0, and the loop stops after the last row; three rows give three entities
                    // in cursor order.
                    while (cursor.moveToNext()) {
                        String id = cursor.getString(idIndex);
                        int mediaId = cursor.getInt(mediaIdIndex);
                        String mediaType = cursor.getString(mediaTypeIndex);
                        String title = cursor.getString(titleIndex);
                        // Only posterPath and backdropPath are checked for NULL before reading,
                        // and a NULL cell becomes Java null in the entity.
                        String posterPath = cursor.isNull(posterPathIndex) ? null : cursor.getString(posterPathIndex);
                        String backdropPath = cursor.isNull(backdropPathIndex) ? null : cursor.getString(backdropPathIndex);
                        String overview = cursor.getString(overviewIndex);
                        // A NULL numeric cell reads as 0 through Android's SQLite cursor getters,
                        // so voteAverage, watchedAt, progressMs and durationMs never come back
                        // null.
                        double voteAverage = cursor.getDouble(voteAverageIndex);
                        String releaseDate = cursor.getString(releaseDateIndex);
                        long watchedAt = cursor.getLong(watchedAtIndex);
                        long progressMs = cursor.getLong(progressMsIndex);
                        long durationMs = cursor.getLong(durationMsIndex);
                        // The arguments follow the entity constructor's parameter order, so a
                        // swapped pair of same-typed values, such as progressMs and durationMs,
                        // would compile but store the wrong data.
                        list.add(new WatchHistoryEntity(id, mediaId, mediaType, title, posterPath, backdropPath, overview, voteAverage, releaseDate, watchedAt, progressMs, durationMs));
                    }
                } finally {
                    // Only the cursor is closed here; the query stays bound so the same callable
                    // can run it again, and finalize releases it later.
                    cursor.close();
                }
                return list;
            }
            // Single-row lookup: the result stays null when the query matches nothing.
            case 1: {
                LocalDatabase database = dao.database;
                BoundQuery query = this.query;
                Cursor cursor = QueryHelper.query(database, query, false);
                Object result;
                try {
                    int idIndex = CursorHelper.indexOf(cursor, "id");
                    int mediaIdIndex = CursorHelper.indexOf(cursor, "mediaId");
                    int mediaTypeIndex = CursorHelper.indexOf(cursor, "mediaType");
                    int titleIndex = CursorHelper.indexOf(cursor, "title");
                    int posterPathIndex = CursorHelper.indexOf(cursor, "posterPath");
                    int backdropPathIndex = CursorHelper.indexOf(cursor, "backdropPath");
                    int overviewIndex = CursorHelper.indexOf(cursor, "overview");
                    int voteAverageIndex = CursorHelper.indexOf(cursor, "voteAverage");
                    int releaseDateIndex = CursorHelper.indexOf(cursor, "releaseDate");
                    int watchedAtIndex = CursorHelper.indexOf(cursor, "watchedAt");
                    int progressMsIndex = CursorHelper.indexOf(cursor, "progressMs");
                    int durationMsIndex = CursorHelper.indexOf(cursor, "durationMs");
                    result = null;
                    // moveToFirst returns false on an empty cursor, which leaves the result null;
                    // with several matches only the first row is mapped, and the rest are ignored.
                    if (cursor.moveToFirst()) {
                        String id = cursor.getString(idIndex);
                        int mediaId = cursor.getInt(mediaIdIndex);
                        String mediaType = cursor.getString(mediaTypeIndex);
                        String title = cursor.getString(titleIndex);
                        String posterPath = cursor.isNull(posterPathIndex) ? null : cursor.getString(posterPathIndex);
                        String backdropPath = cursor.isNull(backdropPathIndex) ? null : cursor.getString(backdropPathIndex);
                        String overview = cursor.getString(overviewIndex);
                        double voteAverage = cursor.getDouble(voteAverageIndex);
                        String releaseDate = cursor.getString(releaseDateIndex);
                        long watchedAt = cursor.getLong(watchedAtIndex);
                        long progressMs = cursor.getLong(progressMsIndex);
                        long durationMs = cursor.getLong(durationMsIndex);
                        result = new WatchHistoryEntity(id, mediaId, mediaType, title, posterPath, backdropPath, overview, voteAverage, releaseDate, watchedAt, progressMs, durationMs);
                    }
                } finally {
                    // This branch releases the query right after its one read, and only after the
                    // cursor is closed; finalize does not release it a second time for kind 1.
                    cursor.close();
                    query.release();
                }
                return result;
            }
            // Every kind other than 0 and 1 takes this list path, which maps rows exactly as kind
            // 0 does.
            default: {
                Cursor cursor = QueryHelper.query(dao.database, this.query, false);
                ArrayList list;
                try {
                    int idIndex = CursorHelper.indexOf(cursor, "id");
                    int mediaIdIndex = CursorHelper.indexOf(cursor, "mediaId");
                    int mediaTypeIndex = CursorHelper.indexOf(cursor, "mediaType");
                    int titleIndex = CursorHelper.indexOf(cursor, "title");
                    int posterPathIndex = CursorHelper.indexOf(cursor, "posterPath");
                    int backdropPathIndex = CursorHelper.indexOf(cursor, "backdropPath");
                    int overviewIndex = CursorHelper.indexOf(cursor, "overview");
                    int voteAverageIndex = CursorHelper.indexOf(cursor, "voteAverage");
                    int releaseDateIndex = CursorHelper.indexOf(cursor, "releaseDate");
                    int watchedAtIndex = CursorHelper.indexOf(cursor, "watchedAt");
                    int progressMsIndex = CursorHelper.indexOf(cursor, "progressMs");
                    int durationMsIndex = CursorHelper.indexOf(cursor, "durationMs");
                    list = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        String id = cursor.getString(idIndex);
                        int mediaId = cursor.getInt(mediaIdIndex);
                        String mediaType = cursor.getString(mediaTypeIndex);
                        String title = cursor.getString(titleIndex);
                        String posterPath = cursor.isNull(posterPathIndex) ? null : cursor.getString(posterPathIndex);
                        String backdropPath = cursor.isNull(backdropPathIndex) ? null : cursor.getString(backdropPathIndex);
                        String overview = cursor.getString(overviewIndex);
                        double voteAverage = cursor.getDouble(voteAverageIndex);
                        String releaseDate = cursor.getString(releaseDateIndex);
                        long watchedAt = cursor.getLong(watchedAtIndex);
                        long progressMs = cursor.getLong(progressMsIndex);
                        long durationMs = cursor.getLong(durationMsIndex);
                        list.add(new WatchHistoryEntity(id, mediaId, mediaType, title, posterPath, backdropPath, overview, voteAverage, releaseDate, watchedAt, progressMs, durationMs));
                    }
                } finally {
                    cursor.close();
                }
                return list;
            }
        }
    }

    // The list queries are observed repeatedly, so their query is released only when this callable is collected.
    @Override
    public void finalize() throws Throwable {
        // Kinds 0 and 2 release their query once, when the callable is collected; kind 1 already
        // released its query in call, so it and every other kind fall through to the superclass
        // finalize.
        switch (this.kind) {
            case 0:
                this.query.release();
                return;
            case 2:
                this.query.release();
                return;
            default:
                super.finalize();
                return;
        }
    }
}
