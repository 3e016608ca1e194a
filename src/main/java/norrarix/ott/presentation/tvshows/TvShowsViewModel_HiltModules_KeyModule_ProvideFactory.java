/*
 * Supplies a boolean for TvShowsViewModel under the HiltViewModelMap.KeySet qualifier named in the
 * annotation below. get boxes the primitive from provide, which only forwards to
 * TvShowsViewModel_HiltModules.KeyModule.provide. create returns the INSTANCE held by
 * TvShowsViewModelKeyFactoryHolder rather than building another factory.
 */
package norrarix.ott.presentation.tvshows;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.core.TvShowsViewModelKeyFactoryHolder;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class TvShowsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TvShowsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return TvShowsViewModelKeyFactoryHolder.INSTANCE;
  }

  public static boolean provide() {
    return TvShowsViewModel_HiltModules.KeyModule.provide();
  }
}
