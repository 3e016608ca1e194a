/*
 * A two-parameter suspend lambda that asks UserPlaylistLoader for a player_api.php response and
 * returns it as a JsonObject. invoke builds a fresh copy through create and runs it at once.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import com.google.gson.JsonObject
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import norrarix.ott.data.catalog.user.UserPlaylistLoader

internal class FetchPlaylistJson(
    val loader: UserPlaylistLoader,
    val baseUrl: String,
    val query: String,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return FetchPlaylistJson(loader, baseUrl, query, completion as Continuation<Any?>)
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1, p2 as Continuation<*>) as FetchPlaylistJson).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // Rethrows any failure it was resumed with before doing work.
        result.getOrThrow()
        // query is appended unchanged, and a baseUrl ending in a slash would give a double slash.
        val url = this.baseUrl + "/player_api.php?" + this.query
        // A non-JsonObject result, including null, comes back as null.
        return this.loader.getJson(url) as? JsonObject
    }
}
