/*
 * Builds MoviesViewModel objects from a provider of their single dependency. create() or the
 * constructor keeps the provider, and each get() pulls a value from it, casts it to
 * MovieRepository and passes it to newInstance, which calls the constructor.
 */
package norrarix.ott.presentation.movies;

import app.core.DaggerProvider;
import app.core.MovieRepository;
import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class MoviesViewModel_Factory implements Factory<MoviesViewModel> {
  private final DaggerProvider movieRepositoryProvider;

  public MoviesViewModel_Factory(DaggerProvider movieRepositoryProvider) {
    this.movieRepositoryProvider = movieRepositoryProvider;
  }

  @Override
  public MoviesViewModel get() {
    // The cast throws ClassCastException if the provider hands back anything other than a
    // MovieRepository.
    return newInstance((MovieRepository) movieRepositoryProvider.get());
  }

  public static MoviesViewModel_Factory create(
      DaggerProvider movieRepositoryProvider) {
    return new MoviesViewModel_Factory(movieRepositoryProvider);
  }

  public static MoviesViewModel newInstance(MovieRepository movieRepository) {
    return new MoviesViewModel(movieRepository);
  }
}
