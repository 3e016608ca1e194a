package app.core

import androidx.compose.runtime.MutableIntState
import norrarix.ott.domain.model.TvDetail
import norrarix.ott.presentation.details.TvDetailViewModel

/**
 * kind 0 starts watching an episode of the shown series;
 * kind 1 stores the selected index and passes the extra value to the callback.
 */
internal class WatchEpisodeAction(
    private val kind: Int,
    private val intValue: Int,
    private val target: Any,
    private val holder: Any,
    private val extraValue: Int,
) : () -> Any {

    /**
     * Each branch casts its arguments, so a kind that does not match the argument types throws
     * ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any = if (kind == 0) {
        val s = holder as SuccessState
        val detail = s.data as TvDetail
        val vm = target as TvDetailViewModel
        // A blank original name falls back to the display name; the year is the first four
        // characters of firstAirDate, or null when empty.
        vm.onEngineWatchTvEpisode(
            detail.id,
            detail.originalName.ifBlank { detail.name },
            detail.firstAirDate.take(4).ifBlank { null },
            intValue,
            extraValue,
        )
        Unit
    } else {
        (holder as MutableIntState).intValue = intValue
        (target as (Int) -> Unit).invoke(extraValue)
    }
}
