/*
 * Builds TvGridViewModel instances from a movie repository provider and a TV repository provider.
 * The constructor or create stores both providers. get asks each provider for a value, casts it,
 * and hands the pair to newInstance, which calls the view model constructor, so every call
 * produces a fresh instance.
 */
package norrarix.ott.presentation.tv;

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
public final class TvGridViewModel_Factory implements Factory<TvGridViewModel> {
  private final DaggerProvider movieRepositoryProvider;

  private final DaggerProvider tvRepositoryProvider;

  // The movie provider comes first and the TV provider second. Both are typed DaggerProvider, so a
  // swap compiles and only fails later, at the casts in get.
  public TvGridViewModel_Factory(DaggerProvider movieRepositoryProvider,
      DaggerProvider tvRepositoryProvider) {
    this.movieRepositoryProvider = movieRepositoryProvider;
    this.tvRepositoryProvider = tvRepositoryProvider;
  }

  @Override
  public TvGridViewModel get() {
    return newInstance((MovieRepository) movieRepositoryProvider.get(), (TvRepository) tvRepositoryProvider.get());
  }

  public static TvGridViewModel_Factory create(DaggerProvider movieRepositoryProvider,
      DaggerProvider tvRepositoryProvider) {
    return new TvGridViewModel_Factory(movieRepositoryProvider, tvRepositoryProvider);
  }

  public static TvGridViewModel newInstance(MovieRepository movieRepository,
      TvRepository tvRepository) {
    return new TvGridViewModel(movieRepository, tvRepository);
  }
}
