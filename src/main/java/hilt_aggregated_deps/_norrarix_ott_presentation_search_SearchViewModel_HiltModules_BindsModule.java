/*
 * Marker class whose annotation tells Hilt to install the SearchViewModel BindsModule into the
 * ViewModelComponent.
 */
package hilt_aggregated_deps;

import dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps;

@AggregatedDeps(
    components = "dagger.hilt.android.components.ViewModelComponent",
    modules = "norrarix.ott.presentation.search.SearchViewModel_HiltModules.BindsModule"
)
public class _norrarix_ott_presentation_search_SearchViewModel_HiltModules_BindsModule {
}
