/*
 * Holds one eagerly created factory instance in a shared static field.
 */
package app.core;

import norrarix.ott.presentation.seeall.SeeAllViewModel_HiltModules_KeyModule_ProvideFactory;

public final class SeeAllViewModelKeyFactoryHolder {
    public static final SeeAllViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SeeAllViewModel_HiltModules_KeyModule_ProvideFactory();
}
