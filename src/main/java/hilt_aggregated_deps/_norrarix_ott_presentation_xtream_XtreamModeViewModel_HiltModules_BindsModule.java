/*
 * Marker class whose annotation tells Hilt to install the XtreamModeViewModel BindsModule into the
 * ViewModelComponent.
 */
package hilt_aggregated_deps;

import dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps;

@AggregatedDeps(
    components = "dagger.hilt.android.components.ViewModelComponent",
    modules = "norrarix.ott.presentation.xtream.XtreamModeViewModel_HiltModules.BindsModule"
)
public class _norrarix_ott_presentation_xtream_XtreamModeViewModel_HiltModules_BindsModule {
}
