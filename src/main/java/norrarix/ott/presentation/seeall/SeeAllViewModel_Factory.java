/*
 * Builds SeeAllViewModel instances from three providers: a saved-state handle, a movie repository
 * and a TV repository. The constructor or create only stores the providers. Each get call asks
 * every provider for a value in that order, casts it to the matching constructor parameter type,
 * and hands the three values to newInstance, which calls the view model constructor. Nothing is
 * cached, so each get returns a new view model.
 */
package norrarix.ott.presentation.seeall;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.core.MovieRepository;
import app.core.DaggerProvider;
import app.core.TvRepository;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SeeAllViewModel_Factory implements Factory<SeeAllViewModel> {
  private final DaggerProvider savedStateHandleProvider;

  private final DaggerProvider movieRepositoryProvider;

  private final DaggerProvider tvRepositoryProvider;

  // All three parameters share the DaggerProvider type, so swapping two arguments still compiles
  // but makes the casts in get throw ClassCastException.
  public SeeAllViewModel_Factory(DaggerProvider savedStateHandleProvider,
      DaggerProvider movieRepositoryProvider, DaggerProvider tvRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.movieRepositoryProvider = movieRepositoryProvider;
    this.tvRepositoryProvider = tvRepositoryProvider;
  }

  @Override
  public SeeAllViewModel get() {
    return newInstance((SavedStateHandle) savedStateHandleProvider.get(), (MovieRepository) movieRepositoryProvider.get(), (TvRepository) tvRepositoryProvider.get());
  }

  public static SeeAllViewModel_Factory create(DaggerProvider savedStateHandleProvider,
      DaggerProvider movieRepositoryProvider, DaggerProvider tvRepositoryProvider) {
    return new SeeAllViewModel_Factory(savedStateHandleProvider, movieRepositoryProvider, tvRepositoryProvider);
  }

  public static SeeAllViewModel newInstance(SavedStateHandle savedStateHandle,
      MovieRepository movieRepository, TvRepository tvRepository) {
    return new SeeAllViewModel(savedStateHandle, movieRepository, tvRepository);
  }
}
