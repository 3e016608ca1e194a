/*
 * Supplies the Boolean bound under Hilt's view-model key-set qualifier for WatchRecordViewModel.
 * get() boxes what WatchRecordViewModel_HiltModules.KeyModule.provide() returns, and create()
 * hands back the object in WatchRecordKeyFactoryHolder.instance instead of a new factory.
 */
package norrarix.ott.presentation.player;

import app.core.WatchRecordKeyFactoryHolder;
import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class WatchRecordViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static WatchRecordViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return WatchRecordKeyFactoryHolder.instance;
  }

  public static boolean provide() {
    return WatchRecordViewModel_HiltModules.KeyModule.provide();
  }
}
