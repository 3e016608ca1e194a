/*
 * Deletes a list of ids for one backend from one of four catalog tables, as a Callable that
 * returns Unit. variant maps 0 to catalog_packages, 1 to catalog_channels and 2 to
 * catalog_channel_sources; anything else maps to catalog_audio_sources. Each branch builds a
 * DELETE with an IN list and compiles it on the store's appDatabase. It then binds backendId
 * followed by each id and runs the statement inside a transaction.
 */
package app.core;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

public final class CatalogDeleteTask implements Callable {

    // Fields
    // variant selects the catalog table the ids are deleted from
    public final int variant;
    public final CatalogStore database;
    public final List ids;
    public final String backendId;

    /**
     * Arguments are store, ids, backendId, then the variant; ids must hold Strings, since each
     * element is cast to String when bound.
     */
    public CatalogDeleteTask(CatalogStore catalogStore, List list, String str, int i) {
        variant = i;
        database = catalogStore;
        ids = list;
        backendId = str;
    }

    @Override
    public final Object call() {
        switch (variant) {
            case 0:
                StringBuilder builder = StringUtils.newBuilder("DELETE FROM catalog_packages WHERE backendId = ? AND id IN (");
                List list = ids;
                // One placeholder per id is needed after the backendId one, because the binding
                // loop below fills indexes 2 through size+1.
                ActivityHelper.appendPlaceholders(list.size(), builder);
                builder.append(")");
                String sql = builder.toString();
                SqlStatement compileStatement = database.appDatabase.compileStatement(sql);
                compileStatement.bindString(1, backendId);
                // Binding starts at 2 because index 1 already holds backendId; for ids ["a", "b"]
                // the binds are 1=backendId, 2="a", 3="b". An empty list binds nothing beyond
                // backendId.
                int i = 2;
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    compileStatement.bindString(i, (String) it.next());
                    i++;
                }
                AppDatabase2 appDatabase2 = database.appDatabase;
                // The statement is compiled before the transaction begins; only its execution runs
                // inside it.
                appDatabase2.beginTransaction();
                try {
                    compileStatement.execute();
                    // Reached only if execute returns normally; if it throws, the transaction is
                    // not marked successful and the exception leaves call after endTransaction
                    // runs.
                    appDatabase2.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    // endTransaction runs on every path, so a failed delete still closes the
                    // transaction this branch opened.
                    appDatabase2.endTransaction();
                }
            case 1:
                StringBuilder builder2 = StringUtils.newBuilder("DELETE FROM catalog_channels WHERE backendId = ? AND id IN (");
                List list2 = ids;
                ActivityHelper.appendPlaceholders(list2.size(), builder2);
                builder2.append(")");
                String sql2 = builder2.toString();
                SqlStatement compileStatement2 = database.appDatabase.compileStatement(sql2);
                compileStatement2.bindString(1, backendId);
                int i2 = 2;
                Iterator it2 = list2.iterator();
                while (it2.hasNext()) {
                    compileStatement2.bindString(i2, (String) it2.next());
                    i2++;
                }
                AppDatabase2 appDatabase22 = database.appDatabase;
                appDatabase22.beginTransaction();
                try {
                    compileStatement2.execute();
                    appDatabase22.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    appDatabase22.endTransaction();
                }
            case 2:
                // Same steps as the two branches above, differing only in the table named in the
                // statement.
                StringBuilder builder3 = StringUtils.newBuilder("DELETE FROM catalog_channel_sources WHERE backendId = ? AND id IN (");
                List list3 = ids;
                ActivityHelper.appendPlaceholders(list3.size(), builder3);
                builder3.append(")");
                String sql3 = builder3.toString();
                SqlStatement compileStatement3 = database.appDatabase.compileStatement(sql3);
                compileStatement3.bindString(1, backendId);
                int i3 = 2;
                Iterator it3 = list3.iterator();
                while (it3.hasNext()) {
                    compileStatement3.bindString(i3, (String) it3.next());
                    i3++;
                }
                AppDatabase2 appDatabase23 = database.appDatabase;
                appDatabase23.beginTransaction();
                try {
                    compileStatement3.execute();
                    appDatabase23.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    appDatabase23.endTransaction();
                }
            default:
                // Any variant other than 0, 1 or 2 lands here.
                StringBuilder builder4 = StringUtils.newBuilder("DELETE FROM catalog_audio_sources WHERE backendId = ? AND id IN (");
                List list4 = ids;
                ActivityHelper.appendPlaceholders(list4.size(), builder4);
                builder4.append(")");
                String sql4 = builder4.toString();
                SqlStatement compileStatement4 = database.appDatabase.compileStatement(sql4);
                compileStatement4.bindString(1, backendId);
                int i4 = 2;
                Iterator it4 = list4.iterator();
                while (it4.hasNext()) {
                    compileStatement4.bindString(i4, (String) it4.next());
                    i4++;
                }
                AppDatabase2 appDatabase24 = database.appDatabase;
                appDatabase24.beginTransaction();
                try {
                    compileStatement4.execute();
                    appDatabase24.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    appDatabase24.endTransaction();
                }
        }
    }
}
