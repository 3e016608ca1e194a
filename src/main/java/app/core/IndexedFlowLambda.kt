package app.core

import kotlin.coroutines.Continuation
import kotlinx.coroutines.flow.Flow
import norrarix.ott.presentation.details.TvDetailViewModel

/**
 * Flow-switching lambdas of the detail view models, picked by [kind]. Kind 7 maps a TV show id to
 * whether that show is a favorite.
 */
class IndexedFlowLambda(
    private val kind: Int,
    private val owner: Any?,
    completion: Continuation<*>?
) : suspend (Int) -> Flow<Boolean> {
    override suspend fun invoke(id: Int): Flow<Boolean> = when (kind) {
        7 -> (owner as TvDetailViewModel).favoriteRepository.isFavorite(id.toString())
        else -> throw IllegalArgumentException("IndexedFlowLambda kind $kind")
    }
}
