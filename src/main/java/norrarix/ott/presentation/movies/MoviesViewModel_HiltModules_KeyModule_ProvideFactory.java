/*
 * Supplies the Boolean bound under Hilt's view-model key-set qualifier for MoviesViewModel. get()
 * boxes the value computed by the key module's provide(), and create() returns the object stored
 * in MoviesKeyFactoryHolder instead of constructing a new factory.
 */
package norrarix.ott.presentation.movies;

import app.core.MoviesKeyFactoryHolder;
import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class MoviesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MoviesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return MoviesKeyFactoryHolder.instance;
  }

  public static boolean provide() {
    return MoviesViewModel_HiltModules.KeyModule.provide();
  }
}
