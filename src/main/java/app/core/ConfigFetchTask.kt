/*
 * Serves two callback roles from the same five untyped slots, and each role reads those slots as
 * different types. As an Executable it runs a CompleterTask on the Executor in the first slot. As
 * an Installable it turns finished installation-ID and auth-token tasks into a backend config
 * fetch. Calling an instance through the role it was not built for throws ClassCastException from
 * the slot casts.
 */
package app.core

import androidx.lifecycle.MutableLiveData
import app.core.Task
import com.google.android.gms.tasks.Tasks
import java.util.Date
import java.util.concurrent.Executor

// Holds the captured values of two callbacks; which slot holds what depends on the callback used.
class ConfigFetchTask(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val fifth: Any?
) : Executable, Installable {

    override fun attachCompleter(completer: ResultCallback): Any {
        val onDone = fourth as Function0<*>
        val liveData = fifth as MutableLiveData<*>
        val dataSource = second as DataSource
        val key = third as String
        val task = CompleterTask(dataSource, key, onDone, liveData, completer, 0)
        (first as Executor).execute(task)
        return Unit
    }

    override fun onInstallationReady(i: Task<*>): Any {
        val date = fourth as Date
        val headers = fifth as Map<*, *>
        val handler = first as FetchHandler
        val installationIdTask = second as Task<*>
        val error: FetchClientException
        // A failed installation-ID task stops the fetch before the token task is read.
        if (!installationIdTask.isSuccessful) {
            error = FetchClientException("Firebase Installations failed to get installation ID for fetch.", installationIdTask.exception)
        } else {
            val tokenTask = third as Task<*>
            if (tokenTask.isSuccessful) {
                val installationId = installationIdTask.result as String
                val token = (tokenTask.result as InstallationToken).token
                try {
                    val response = handler.fetchFromBackend(installationId, token, date, headers as HashMap<*, *>)
                    // A nonzero status returns the response as a completed task; status 0 first
                    // stores the configs in fetchedConfigsCache, then continues on the handler's
                    // executor with FetchResponseContinuation.
                    return if (response.status != 0) {
                        Tasks.forResult(response)
                    } else {
                        handler.fetchedConfigsCache.put(response.configs)
                            .onSuccessTask(handler.executor, FetchResponseContinuation(response, 3))
                    }
                } catch (exception: FetchException) {
                    return Tasks.forException<Any>(exception)
                }
            }
            // Reached only when the token task failed, since every successful-token path returns
            // above.
            error = FetchClientException("Firebase Installations failed to get installation auth token for fetch.", tokenTask.exception)
        }
        return Tasks.forException<Any>(error)
    }
}
