/*
 * Marker class whose annotation tells Hilt to install the SearchViewModel KeyModule into the
 * ActivityRetainedComponent.
 */
package hilt_aggregated_deps;

import dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps;

@AggregatedDeps(
    components = "dagger.hilt.android.components.ActivityRetainedComponent",
    modules = "norrarix.ott.presentation.search.SearchViewModel_HiltModules.KeyModule"
)
public class _norrarix_ott_presentation_search_SearchViewModel_HiltModules_KeyModule {
}
