/*
 * Marker class whose annotation tells Hilt to install the SplashViewModel BindsModule into the
 * ViewModelComponent.
 */
package hilt_aggregated_deps;

import dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps;

@AggregatedDeps(
    components = "dagger.hilt.android.components.ViewModelComponent",
    modules = "norrarix.ott.presentation.splash.SplashViewModel_HiltModules.BindsModule"
)
public class _norrarix_ott_presentation_splash_SplashViewModel_HiltModules_BindsModule {
}
