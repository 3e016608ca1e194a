package app.core

import java.util.concurrent.Callable

/** Hands this collector, the keys and the callable to [CallableWithKeysScopeCoroutine] and runs it via [ScopeRunner.runScoped]. */
class CallableWithKeysCoroutine<T>(
    private val useCache: Boolean,
    private val cacheStore: AppDatabase,
    private val keys: Array<String>,
    private val loader: Callable<T>
) {
    suspend operator fun ValueCollector<T>.invoke() {
        // The receiver collector is passed in as well; the last argument is always null here.
        ScopeRunner.runScoped(CallableWithKeysScopeCoroutine(useCache, cacheStore, this, keys, loader, null))
    }
}
