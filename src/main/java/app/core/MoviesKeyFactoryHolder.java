/*
 * Keeps one shared movies view-model key factory, built once when the class first loads.
 */
package app.core;

import norrarix.ott.presentation.movies.MoviesViewModel_HiltModules_KeyModule_ProvideFactory;

public final class MoviesKeyFactoryHolder {
    public static final MoviesViewModel_HiltModules_KeyModule_ProvideFactory instance = new MoviesViewModel_HiltModules_KeyModule_ProvideFactory();
}
