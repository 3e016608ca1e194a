/*
 * Supplies a boolean for SeeAllViewModel under the HiltViewModelMap.KeySet qualifier named in the
 * annotation below. get boxes the primitive that provide returns, and provide only forwards to
 * SeeAllViewModel_HiltModules.KeyModule.provide. create returns the INSTANCE held by
 * SeeAllViewModelKeyFactoryHolder rather than building a new factory.
 */
package norrarix.ott.presentation.seeall;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.core.SeeAllViewModelKeyFactoryHolder;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SeeAllViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SeeAllViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return SeeAllViewModelKeyFactoryHolder.INSTANCE;
  }

  public static boolean provide() {
    return SeeAllViewModel_HiltModules.KeyModule.provide();
  }
}
