/*
 * Requests dub variants for the episode at the selected index, passing the view model's own
 * provider title along.
 */
package app.core

import androidx.compose.runtime.MutableIntState
import norrarix.ott.presentation.tv.player.TvPlayerViewModel

/**
 * يجلب تنوّعات الدبلجة للحلقة المختارة، ما لم يكن skip مفعّلاً.
 */
private suspend fun DubVariantsLambda(
    skip: Boolean,
    episodes: List<Episode>,
    viewModel: TvPlayerViewModel,
    detailId: Int,
    slug: String,
    episodeIndex: MutableIntState
) {
    if (skip) return
    // getOrNull gives null for an out-of-range index, so season and episode both fall back to 0.
    val episode = episodes.getOrNull(episodeIndex.intValue)
    viewModel.fetchDubVariants(detailId, slug, viewModel.providerTitle, episode?.season ?: 0, episode?.episode ?: 0)
}
