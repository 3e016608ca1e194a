/*
 * Marker class whose annotation tells Hilt to install the SeeAllViewModel KeyModule into the
 * ActivityRetainedComponent.
 */
package hilt_aggregated_deps;

import dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps;

@AggregatedDeps(
    components = "dagger.hilt.android.components.ActivityRetainedComponent",
    modules = "norrarix.ott.presentation.seeall.SeeAllViewModel_HiltModules.KeyModule"
)
public class _norrarix_ott_presentation_seeall_SeeAllViewModel_HiltModules_KeyModule {
}
