/*
 * Dagger factory for the boolean key-set entry of the playlist view model, marked with Hilt's view
 * model key-set qualifier. It holds no state: create() returns a shared instance from a holder,
 * and get() asks the key module on each call.
 */
package norrarix.ott.presentation.xtream;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.core.XtreamModeViewModelKeyFactoryHolder;

@QualifierMetadata(
    "dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet"
)
@DaggerGenerated
@ScopeMetadata
public final class XtreamModeViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static XtreamModeViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return XtreamModeViewModelKeyFactoryHolder.INSTANCE;
  }

  /**
   * Returns a primitive, which get() boxes into a Boolean.
   */
  public static boolean provide() {
    return XtreamModeViewModel_HiltModules.KeyModule.provide();
  }
}
