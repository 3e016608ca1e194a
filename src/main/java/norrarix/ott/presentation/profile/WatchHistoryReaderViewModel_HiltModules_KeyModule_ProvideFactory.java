/*
 * Supplies the Boolean bound under Hilt's view-model key-set qualifier for
 * WatchHistoryReaderViewModel. get() boxes the result of the key module's provide(), and create()
 * returns the object stored in WatchHistoryKeyFactoryHolder.instance rather than building a
 * factory.
 */
package norrarix.ott.presentation.profile;

import app.core.WatchHistoryKeyFactoryHolder;
import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class WatchHistoryReaderViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static WatchHistoryReaderViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return WatchHistoryKeyFactoryHolder.instance;
  }

  public static boolean provide() {
    return WatchHistoryReaderViewModel_HiltModules.KeyModule.provide();
  }
}
