/*
 * Keeps one static TvShowsViewModel_HiltModules_KeyModule_ProvideFactory instance in INSTANCE,
 * created when this class is first initialised.
 */
package app.core;

import norrarix.ott.presentation.tvshows.TvShowsViewModel_HiltModules_KeyModule_ProvideFactory;

public final class TvShowsViewModelKeyFactoryHolder {
    public static final TvShowsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TvShowsViewModel_HiltModules_KeyModule_ProvideFactory();
}
