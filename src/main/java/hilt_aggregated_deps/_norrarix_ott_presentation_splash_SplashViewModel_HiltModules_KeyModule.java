/*
 * Marker class whose annotation tells Hilt to install the SplashViewModel KeyModule into the
 * ActivityRetainedComponent.
 */
package hilt_aggregated_deps;

import dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps;

@AggregatedDeps(
    components = "dagger.hilt.android.components.ActivityRetainedComponent",
    modules = "norrarix.ott.presentation.splash.SplashViewModel_HiltModules.KeyModule"
)
public class _norrarix_ott_presentation_splash_SplashViewModel_HiltModules_KeyModule {
}
