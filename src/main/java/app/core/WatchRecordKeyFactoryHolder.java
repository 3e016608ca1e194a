package app.core;

import norrarix.ott.presentation.player.WatchRecordViewModel_HiltModules_KeyModule_ProvideFactory;

public final class WatchRecordKeyFactoryHolder {
    public static final WatchRecordViewModel_HiltModules_KeyModule_ProvideFactory instance = new WatchRecordViewModel_HiltModules_KeyModule_ProvideFactory();
}
