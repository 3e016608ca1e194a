/*
 * Runs one write of a DownloadEntity against the DAO's database inside a transaction, and kind
 * chooses which write: 0 inserts through the insert adapter, and any other value updates through
 * the update adapter. Each branch acquires a statement from its adapter, binds the entity,
 * executes the statement and releases it. Only then does it mark the transaction successful and
 * end it.
 */
package app.core;

import java.util.concurrent.Callable;

import kotlin.Unit;

import norrarix.ott.data.local.entity.DownloadEntity;

public final class DownloadInsertCallable implements Callable {
    public final int kind;
    public final DownloadDaoImpl dao;
    public final DownloadEntity entity;

    public DownloadInsertCallable(DownloadDaoImpl dao, DownloadEntity entity, int kind) {
        this.kind = kind;
        this.dao = dao;
        this.entity = entity;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0: {
                // Inserts the entity and returns its row id.
                DownloadDaoImpl dao = this.dao;
                LocalDatabase database = dao.database;
                database.beginTransaction();
                Long rowId;
                try {
                    InsertAdapter adapter = dao.insertAdapter;
                    DownloadEntity entity = this.entity;
                    DbStatement statement = adapter.acquire();
                    long insertedId;
                    try {
                        adapter.bind(statement, entity);
                        insertedId = statement.executeInsert();
                    } finally {
                        // Releasing in finally hands the statement back to the adapter even when
                        // bind or executeInsert throws.
                        adapter.release(statement);
                    }
                    rowId = insertedId;
                    // This is reached only after the insert returned, so if anything threw
                    // earlier, endTransaction ends the transaction without committing the row.
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                return rowId;
            }
            // Any kind other than 0 lands here; the number of rows that executeUpdateDelete
            // changes is discarded, and the caller gets Unit.
            default: {
                DownloadDaoImpl dao = this.dao;
                LocalDatabase database = dao.database;
                database.beginTransaction();
                try {
                    UpdateAdapter adapter = dao.updateAdapter;
                    DownloadEntity entity = this.entity;
                    DbStatement statement = adapter.acquire();
                    try {
                        adapter.bind(statement, entity);
                        statement.executeUpdateDelete();
                    } finally {
                        adapter.release(statement);
                    }
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }
    }
}
