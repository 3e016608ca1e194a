/*
 * Builds TvShowsViewModel instances from a single TV repository provider. get fetches a value from
 * that provider on each call, casts it to TvRepository and hands it to newInstance, giving a new
 * view model every time. newInstance can also be called directly with a repository already in
 * hand, skipping the provider.
 */
package norrarix.ott.presentation.tvshows;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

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
public final class TvShowsViewModel_Factory implements Factory<TvShowsViewModel> {
  private final DaggerProvider tvRepositoryProvider;

  public TvShowsViewModel_Factory(DaggerProvider tvRepositoryProvider) {
    this.tvRepositoryProvider = tvRepositoryProvider;
  }

  @Override
  public TvShowsViewModel get() {
    return newInstance((TvRepository) tvRepositoryProvider.get());
  }

  public static TvShowsViewModel_Factory create(DaggerProvider tvRepositoryProvider) {
    return new TvShowsViewModel_Factory(tvRepositoryProvider);
  }

  public static TvShowsViewModel newInstance(TvRepository tvRepository) {
    return new TvShowsViewModel(tvRepository);
  }
}
