/*
 * Marker class whose annotation tells Hilt to install the TvPlayerViewModel BindsModule into the
 * ViewModelComponent.
 */
package hilt_aggregated_deps;

import dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps;

@AggregatedDeps(
    components = "dagger.hilt.android.components.ViewModelComponent",
    modules = "norrarix.ott.presentation.tv.player.TvPlayerViewModel_HiltModules.BindsModule"
)
public class _norrarix_ott_presentation_tv_player_TvPlayerViewModel_HiltModules_BindsModule {
}
