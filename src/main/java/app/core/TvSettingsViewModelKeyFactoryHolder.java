/*
 * Keeps one static TvSettingsViewModel_HiltModules_KeyModule_ProvideFactory instance in INSTANCE,
 * created when this class is first initialised.
 */
package app.core;

import norrarix.ott.presentation.tv.TvSettingsViewModel_HiltModules_KeyModule_ProvideFactory;

public final class TvSettingsViewModelKeyFactoryHolder {
    public static final TvSettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TvSettingsViewModel_HiltModules_KeyModule_ProvideFactory();
}
