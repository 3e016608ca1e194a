/*
 * Keeps one static TvDetailViewModel_HiltModules_KeyModule_ProvideFactory instance, created when
 * this class is first initialised.
 */
package app.core;

import norrarix.ott.presentation.details.TvDetailViewModel_HiltModules_KeyModule_ProvideFactory;

public final class TvDetailKeyHolder {
    public static final TvDetailViewModel_HiltModules_KeyModule_ProvideFactory keyModuleFactory = new TvDetailViewModel_HiltModules_KeyModule_ProvideFactory();
}
