/*
 * Keeps one shared instance of the anime detail view model's key-module factory, made when the
 * class loads.
 */
package app.core;

import norrarix.ott.presentation.anime.AnimeDetailViewModel_HiltModules_KeyModule_ProvideFactory;

public final class AnimeDetailKeyHolder {
    public static final AnimeDetailViewModel_HiltModules_KeyModule_ProvideFactory keyModuleFactory = new AnimeDetailViewModel_HiltModules_KeyModule_ProvideFactory();
}
