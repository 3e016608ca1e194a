/*
 * Stores the value it is resumed with, marks labelBits, then hands off to repository.loadAnime(0,
 * null) and returns what that call returns.
 */
package app.core

import norrarix.ott.data.repository.AnimeRepositoryImpl

internal class AnimeRepoContinuation(private val repository: AnimeRepositoryImpl) {
    private var result: Any? = null
    private var labelBits = 0

    suspend fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // Or-ing Int.MIN_VALUE sets only the sign bit, so labelBits turns negative and its lower
        // bits stay unchanged.
        labelBits = labelBits or Int.MIN_VALUE
        return repository.loadAnime(0, null)
    }
}
