/*
 * Keeps one shared instance of the downloads Hilt key-module provide factory, created when the
 * class initialises.
 */
package app.core;

import norrarix.ott.presentation.downloads.DownloadsViewModel_HiltModules_KeyModule_ProvideFactory;

public abstract class DownloadsKeyHolder {
    public static final DownloadsViewModel_HiltModules_KeyModule_ProvideFactory factory = new DownloadsViewModel_HiltModules_KeyModule_ProvideFactory();
}
