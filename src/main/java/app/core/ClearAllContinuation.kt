/*
 * Suspends while calling clearAll on the given user playlist store.
 */
package app.core

import norrarix.ott.data.catalog.user.UserPlaylistStore

suspend fun ClearAllContinuation(store: UserPlaylistStore) {
    store.clearAll()
}
