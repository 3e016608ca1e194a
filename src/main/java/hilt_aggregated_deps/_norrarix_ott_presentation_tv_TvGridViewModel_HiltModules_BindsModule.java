/*
 * Marker class whose annotation tells Hilt to install the TvGridViewModel BindsModule into the
 * ViewModelComponent.
 */
package hilt_aggregated_deps;

import dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps;

@AggregatedDeps(
    components = "dagger.hilt.android.components.ViewModelComponent",
    modules = "norrarix.ott.presentation.tv.TvGridViewModel_HiltModules.BindsModule"
)
public class _norrarix_ott_presentation_tv_TvGridViewModel_HiltModules_BindsModule {
}
