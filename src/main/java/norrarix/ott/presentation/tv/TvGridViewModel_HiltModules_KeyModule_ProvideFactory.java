/*
 * Supplies a boolean for TvGridViewModel under the HiltViewModelMap.KeySet qualifier named in the
 * annotation below. get boxes what provide returns, and provide just forwards to
 * TvGridViewModel_HiltModules.KeyModule.provide. create hands back the INSTANCE from
 * TvGridViewModelKeyFactoryHolder instead of a new factory.
 */
package norrarix.ott.presentation.tv;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.core.TvGridViewModelKeyFactoryHolder;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class TvGridViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TvGridViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return TvGridViewModelKeyFactoryHolder.INSTANCE;
  }

  public static boolean provide() {
    return TvGridViewModel_HiltModules.KeyModule.provide();
  }
}
