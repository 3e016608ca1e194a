/*
 * Marker class whose annotation tells Hilt to install the TvShowsViewModel KeyModule into the
 * ActivityRetainedComponent.
 */
package hilt_aggregated_deps;

import dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps;

@AggregatedDeps(
    components = "dagger.hilt.android.components.ActivityRetainedComponent",
    modules = "norrarix.ott.presentation.tvshows.TvShowsViewModel_HiltModules.KeyModule"
)
public class _norrarix_ott_presentation_tvshows_TvShowsViewModel_HiltModules_KeyModule {
}
