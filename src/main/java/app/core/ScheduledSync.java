/*
 * Holds a set of ids, an executor and a callback, plus a StorageProvider built from the context
 * and the given string. sync returns at once with a completed null result when the set is empty or
 * no network is connected. Otherwise it runs an ExecutorActor of kind 1 on the executor.
 */
package app.core;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.Executor;

public final class ScheduledSync implements ThreadProvider, SyncInfoProvider {
    public final ResultCallback2 store;
    public final Set ids;
    public final Executor executor;
    public final ResultCallback2 callback;
    public final Context context;

    public ScheduledSync(Context context, String str, Set set, ResultCallback2 callback, Executor executor) {
        this.store = new StorageProvider(context, 0, str);
        this.ids = set;
        this.executor = executor;
        this.callback = callback;
        this.context = context;
    }

    public final void sync() {
        if (this.ids.size() <= 0) {
            TaskHelper.completed(null);
        } else if (NetworkUtils.isNetworkConnected(this.context)) {
            TaskHelper.callAsync(this.executor, new ExecutorActor(this, 1));
        } else {
            TaskHelper.completed(null);
        }
    }
}
