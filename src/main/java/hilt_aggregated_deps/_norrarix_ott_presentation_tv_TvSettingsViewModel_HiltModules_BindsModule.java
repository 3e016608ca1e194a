/*
 * Marker class whose annotation tells Hilt to install the TvSettingsViewModel BindsModule into the
 * ViewModelComponent.
 */
package hilt_aggregated_deps;

import dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps;

@AggregatedDeps(
    components = "dagger.hilt.android.components.ViewModelComponent",
    modules = "norrarix.ott.presentation.tv.TvSettingsViewModel_HiltModules.BindsModule"
)
public class _norrarix_ott_presentation_tv_TvSettingsViewModel_HiltModules_BindsModule {
}
