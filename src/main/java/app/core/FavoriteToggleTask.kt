/*
 * Toggles a channel's favorite status through the view model's favorites store.
 */
package app.core

import norrarix.ott.presentation.livetv.LiveTvViewModel

suspend fun FavoriteToggleTask(viewModel: LiveTvViewModel, channelId: String) {
    viewModel.channelFavoritesStore.toggle(channelId)
}
