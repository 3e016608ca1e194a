/*
 * Keeps one static TvPlayerViewModel_HiltModules_KeyModule_ProvideFactory instance in INSTANCE,
 * created when this class is first initialised.
 */
package app.core;

import norrarix.ott.presentation.tv.player.TvPlayerViewModel_HiltModules_KeyModule_ProvideFactory;

public final class TvPlayerViewModelKeyFactoryHolder {
    public static final TvPlayerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TvPlayerViewModel_HiltModules_KeyModule_ProvideFactory();
}
