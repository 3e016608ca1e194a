/*
 * Supplies the Boolean entry registered under Hilt's HiltViewModelMap.KeySet qualifier for
 * AnimeDetailViewModel, taking the value from KeyModule.provide.
 */
package norrarix.ott.presentation.anime;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.core.AnimeDetailKeyHolder;

@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@ScopeMetadata
@DaggerGenerated
public final class AnimeDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AnimeDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Returns the shared instance stored in AnimeDetailKeyHolder's static field instead of
    // creating a new factory.
    return AnimeDetailKeyHolder.keyModuleFactory;
  }

  public static boolean provide() {
    return AnimeDetailViewModel_HiltModules.KeyModule.provide();
  }
}
