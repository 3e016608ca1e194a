/*
 * Supplies a boolean for TvSettingsViewModel under the HiltViewModelMap.KeySet qualifier named in
 * the annotation below. get boxes the primitive from provide, which only forwards to
 * TvSettingsViewModel_HiltModules.KeyModule.provide. create returns the INSTANCE kept by
 * TvSettingsViewModelKeyFactoryHolder rather than constructing a factory.
 */
package norrarix.ott.presentation.tv;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.core.TvSettingsViewModelKeyFactoryHolder;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class TvSettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TvSettingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return TvSettingsViewModelKeyFactoryHolder.INSTANCE;
  }

  public static boolean provide() {
    return TvSettingsViewModel_HiltModules.KeyModule.provide();
  }
}
