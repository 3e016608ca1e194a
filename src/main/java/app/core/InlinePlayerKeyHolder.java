/*
 * Keeps a single static InlinePlayerViewModel_HiltModules_KeyModule_ProvideFactory instance,
 * created once when the class loads.
 */
package app.core;

import norrarix.ott.presentation.details.InlinePlayerViewModel_HiltModules_KeyModule_ProvideFactory;

public final class InlinePlayerKeyHolder {
    public static final InlinePlayerViewModel_HiltModules_KeyModule_ProvideFactory keyModuleFactory = new InlinePlayerViewModel_HiltModules_KeyModule_ProvideFactory();
}
