package app.core;

import norrarix.ott.presentation.profile.WatchHistoryReaderViewModel_HiltModules_KeyModule_ProvideFactory;

public final class WatchHistoryKeyFactoryHolder {
    public static final WatchHistoryReaderViewModel_HiltModules_KeyModule_ProvideFactory instance = new WatchHistoryReaderViewModel_HiltModules_KeyModule_ProvideFactory();
}
