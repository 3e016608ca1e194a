/*
 * Supplies a boolean for TvPlayerViewModel under the HiltViewModelMap.KeySet qualifier named in
 * the annotation below. get boxes the primitive that provide returns, and provide only forwards to
 * TvPlayerViewModel_HiltModules.KeyModule.provide. create returns the INSTANCE from
 * TvPlayerViewModelKeyFactoryHolder instead of a new factory.
 */
package norrarix.ott.presentation.tv.player;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.core.TvPlayerViewModelKeyFactoryHolder;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class TvPlayerViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TvPlayerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return TvPlayerViewModelKeyFactoryHolder.INSTANCE;
  }

  public static boolean provide() {
    return TvPlayerViewModel_HiltModules.KeyModule.provide();
  }
}
