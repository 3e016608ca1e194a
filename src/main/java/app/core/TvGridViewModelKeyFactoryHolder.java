/*
 * Keeps one static TvGridViewModel_HiltModules_KeyModule_ProvideFactory instance, created when
 * this class is first initialised.
 */
package app.core;

import norrarix.ott.presentation.tv.TvGridViewModel_HiltModules_KeyModule_ProvideFactory;

public final class TvGridViewModelKeyFactoryHolder {
    public static final TvGridViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TvGridViewModel_HiltModules_KeyModule_ProvideFactory();
}
