/*
 * Continuation object for a suspended UserPlaylistCatalogSource.data call. The file-wide Suppress
 * lets it reach members that are not otherwise visible. invokeSuspend stores the result and sets
 * the top bit of label. It then re-enters data with itself as continuation by calling the member
 * reference as a plain two-argument function. It also has fields typed as a Mutex, a UserPlaylist
 * and a source.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.sync.Mutex
import norrarix.ott.data.catalog.user.UserPlaylist
import norrarix.ott.data.catalog.user.UserPlaylistCatalogSource

/*synthetic*/ internal class UserPlaylistSourceContinuation(catalogSource: UserPlaylistCatalogSource, completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var result: kotlin.Result<Any?>? = null
    var label: Int = 0
    val catalogSource: UserPlaylistCatalogSource = catalogSource
    var savedItem: Mutex? = null
    var savedPlaylist: UserPlaylist? = null
    var savedSource: UserPlaylistCatalogSource? = null

    override fun invokeSuspend(result: kotlin.Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        val data = UserPlaylistCatalogSource::data as (UserPlaylistCatalogSource, Continuation<Any?>) -> Any?
        return data(this.catalogSource, this as kotlin.coroutines.Continuation<kotlin.Any?>)
    }
}
