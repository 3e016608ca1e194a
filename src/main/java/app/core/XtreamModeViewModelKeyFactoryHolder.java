/*
 * Keeps one shared XtreamModeViewModel key-module factory in a static constant, created when the
 * class loads.
 */
package app.core;

import norrarix.ott.presentation.xtream.XtreamModeViewModel_HiltModules_KeyModule_ProvideFactory;

public final class XtreamModeViewModelKeyFactoryHolder {
    public static final XtreamModeViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new XtreamModeViewModel_HiltModules_KeyModule_ProvideFactory();
}
