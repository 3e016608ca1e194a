/*
 * Builds ViewModel instances on request: each instance of the class is bound to one index, and
 * get() switches on that index to call the matching ViewModel constructor. Constructor arguments
 * come from the shared singleton component through its static provider accessors, each followed by
 * get(). Only SeeAllViewModel also draws on the per-ViewModel
 * component, for its SavedStateHandle. Every call to get() constructs a new ViewModel object, so
 * any caching or reuse has to happen in the caller. The two component references and the index are
 * fixed at construction and never change afterwards.
 */
package norrarix.ott;

import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.Provider;

import norrarix.ott.navigation.MainViewModel;
import norrarix.ott.presentation.anime.AnimeDetailViewModel;
import norrarix.ott.presentation.details.InlinePlayerViewModel;
import norrarix.ott.presentation.details.MovieDetailViewModel;
import norrarix.ott.presentation.details.TvDetailViewModel;
import norrarix.ott.presentation.downloads.DownloadsViewModel;
import norrarix.ott.presentation.events.MatchesViewModel;
import norrarix.ott.presentation.events.NewsViewModel;
import norrarix.ott.presentation.events.StandingsViewModel;
import norrarix.ott.presentation.favorites.FavoritesViewModel;
import norrarix.ott.presentation.home.HomeViewModel;
import norrarix.ott.presentation.livetv.LiveTvViewModel;
import norrarix.ott.presentation.movies.MoviesViewModel;
import norrarix.ott.presentation.onboarding.OnboardingViewModel;
import norrarix.ott.presentation.player.PlayerViewModel;
import norrarix.ott.presentation.player.WatchRecordViewModel;
import norrarix.ott.presentation.profile.ProfileViewModel;
import norrarix.ott.presentation.profile.WatchHistoryReaderViewModel;
import norrarix.ott.presentation.search.SearchViewModel;
import norrarix.ott.presentation.seeall.SeeAllViewModel;
import norrarix.ott.presentation.settings.SettingsViewModel;
import norrarix.ott.presentation.splash.SplashViewModel;
import norrarix.ott.presentation.tv.TvGridViewModel;
import norrarix.ott.presentation.tv.TvSettingsViewModel;
import norrarix.ott.presentation.tv.player.TvPlayerViewModel;
import norrarix.ott.presentation.tvshows.TvShowsViewModel;
import norrarix.ott.presentation.xtream.XtreamModeViewModel;

/**
 * Implements Provider<Object> so that one class can stand in for 27 different ViewModel types;
 * callers receive a plain Object and must cast it to the type that matches the index they chose
 * when constructing this provider.
 */
public final class ViewModelFactoryProvider implements Provider<Object> {
  /**
   * Source of the application-wide dependencies; every case that needs a repository, store,
   * service or client reads it through a static accessor on SingletonCImpl that takes this
   * reference.
   */
  public final DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl singletonComponent;

  /**
   * Per-ViewModel component, read only in case 15 to obtain the SavedStateHandle; the other cases
   * never touch it.
   */
  public final DaggerMyTvApp_HiltComponents_SingletonC.ViewModelCImpl viewModelComponent;

  /**
   * Selects the ViewModel: valid values are 0 through 26, assigned in alphabetical order of the
   * ViewModel's simple class name, from AnimeDetailViewModel at 0 to XtreamModeViewModel at 26.
   * Adding a ViewModel in the middle of that order shifts every later index, so callers that pass
   * fixed indices must be updated together with the switch.
   */
  public final int providerIndex;

  /**
   * Stores the arguments without checking them, so a null component or an out-of-range index is
   * only detected later, when get() runs.
   */
  public ViewModelFactoryProvider(DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl singletonComponent,
      DaggerMyTvApp_HiltComponents_SingletonC.ViewModelCImpl viewModelComponent, int providerIndex) {
    this.singletonComponent = singletonComponent;
    this.viewModelComponent = viewModelComponent;
    this.providerIndex = providerIndex;
  }

  /**
   * Each branch returns directly, so no case falls through into the next. Arguments are evaluated
   * left to right, so the providers' get() calls run in constructor-parameter order, and if any of
   * them throws, the ViewModel is not built and the exception propagates to the caller.
   */
  @Override
  public final Object get() {
    switch (providerIndex) {
      // The VideoLinksStore and DownloadRepository accessors used here also feed the movie and TV
      // detail cases 8 and 19, so a change to how those are provided affects all three detail
      // screens.
      case 0: // norrarix.ott.presentation.anime.AnimeDetailViewModel 
      return new AnimeDetailViewModel(DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.animeRepositoryProvider(singletonComponent).get(), DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.videoLinksStoreProvider(singletonComponent).get(), DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.downloadRepositoryProvider(singletonComponent).get());

      case 1: // norrarix.ott.presentation.downloads.DownloadsViewModel 
      // Takes both DownloadDao and DownloadRepository; the profile case 13 reads the same
      // DownloadDao accessor.
      return new DownloadsViewModel(DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.downloadDaoProvider(singletonComponent).get(), DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.downloadRepositoryProvider(singletonComponent).get(), DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.videoLinksStoreProvider(singletonComponent).get());

      case 2: // norrarix.ott.presentation.favorites.FavoritesViewModel 
      // Needs only FavoriteDao, which is also passed to the home, movie detail, profile and TV
      // detail cases.
      return new FavoritesViewModel(DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.favoriteDao2Provider(singletonComponent).get());

      case 3: // norrarix.ott.presentation.home.HomeViewModel 
      // Combines movie and TV repositories with watch history and favorites, four singleton
      // accessors in all.
      return new HomeViewModel(DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.movieRepositoryProvider(singletonComponent).get(), DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.tvRepositoryProvider(singletonComponent).get(), DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.watchHistoryRepositoryProvider(singletonComponent).get(), DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.favoriteDao2Provider(singletonComponent).get());

      case 4: // norrarix.ott.presentation.details.InlinePlayerViewModel 
      // Draws on httpClientProvider, the same accessor as PlayerViewModel in case 12, together
      // with the TMDB service, engine repository and user preferences.
      return new InlinePlayerViewModel(DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.httpClientProvider(singletonComponent).get(), DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.tmdbApiServiceProvider(singletonComponent).get(), DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.engineRepositoryProvider(singletonComponent).get(), DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.userPreferencesDataStoreProvider(singletonComponent).get());

      case 5: // norrarix.ott.presentation.livetv.LiveTvViewModel 
      // Only case whose first argument is the application Context, taken from the
      // ApplicationContextModule held by the singleton component rather than from a Provider. Its
      // HttpClient comes from liveTvHttpClientProvider, a different accessor from the
      // httpClientProvider used in cases 4 and 12, so changing how one of them is provided leaves
      // the other's consumers unaffected.
      return new LiveTvViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.applicationContextModule(singletonComponent)), DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.channelFavoritesStoreProvider(singletonComponent).get(), DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.liveTvOrderStoreProvider(singletonComponent).get(), DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.premiumStreamRepositoryProvider(singletonComponent).get(), DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.liveTvCatalogRepositoryProvider(singletonComponent).get(), DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.liveTvHttpClientProvider(singletonComponent).get());

      case 6: // norrarix.ott.navigation.MainViewModel 
      return new MainViewModel(DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.userPreferencesDataStoreProvider(singletonComponent).get());

      case 7: // norrarix.ott.presentation.events.MatchesViewModel 
      // Cases 7, 10 and 18 call no-argument constructors and read neither component.
      return new MatchesViewModel();

      case 8: // norrarix.ott.presentation.details.MovieDetailViewModel 
      // Uses the same six-dependency shape as TvDetailViewModel in case 19, except that it takes
      // MovieRepository where case 19 takes TvRepository.
      return new MovieDetailViewModel(DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.movieRepositoryProvider(singletonComponent).get(), DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.favoriteDao2Provider(singletonComponent).get(), DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.engineRepositoryProvider(singletonComponent).get(), DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.videoLinksStoreProvider(singletonComponent).get(), DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.downloadRepositoryProvider(singletonComponent).get(), DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.tmdbApiServiceProvider(singletonComponent).get());

      case 9: // norrarix.ott.presentation.movies.MoviesViewModel 
      return new MoviesViewModel(DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.movieRepositoryProvider(singletonComponent).get());

      case 10: // norrarix.ott.presentation.events.NewsViewModel 
      return new NewsViewModel();

      case 11: // norrarix.ott.presentation.onboarding.OnboardingViewModel 
      // MainViewModel, OnboardingViewModel and SplashViewModel in cases 6, 11 and 17 each take
      // only UserPreferencesDataStore.
      return new OnboardingViewModel(DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.userPreferencesDataStoreProvider(singletonComponent).get());

      case 12: // norrarix.ott.presentation.player.PlayerViewModel 
      // Case 21 repeats the first three arguments of this case but takes UserPreferencesDataStore
      // in place of HttpClient.
      return new PlayerViewModel(DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.videoLinksStoreProvider(singletonComponent).get(), DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.engineRepositoryProvider(singletonComponent).get(), DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.tmdbApiServiceProvider(singletonComponent).get(), DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.httpClientProvider(singletonComponent).get());

      case 13: // norrarix.ott.presentation.profile.ProfileViewModel 
      return new ProfileViewModel(DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.userPreferencesDataStoreProvider(singletonComponent).get(), DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.favoriteDao2Provider(singletonComponent).get(), DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.downloadDaoProvider(singletonComponent).get(), DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.appResetManagerProvider(singletonComponent).get());

      case 14: // norrarix.ott.presentation.search.SearchViewModel 
      // Only case that receives SearchHistoryDataStore.
      return new SearchViewModel(DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.movieRepositoryProvider(singletonComponent).get(), DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.tvRepositoryProvider(singletonComponent).get(), DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.searchHistoryDataStoreProvider(singletonComponent).get());

      case 15: // norrarix.ott.presentation.seeall.SeeAllViewModel 
      // Example: with providerIndex 15, the SavedStateHandle is read from viewModelComponent, not
      // from the singleton component, and is then passed alongside MovieRepository and
      // TvRepository. This is the one branch where a null viewModelComponent would be handed to a
      // component accessor.
      return new SeeAllViewModel(DaggerMyTvApp_HiltComponents_SingletonC.ViewModelCImpl.savedStateHandle(viewModelComponent), DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.movieRepositoryProvider(singletonComponent).get(), DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.tvRepositoryProvider(singletonComponent).get());

      case 16: // norrarix.ott.presentation.settings.SettingsViewModel 
      // Pairs user preferences with WatchHistoryRepository, the same repository used by the home
      // case 3 and the watch-history reader case 24.
      return new SettingsViewModel(DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.userPreferencesDataStoreProvider(singletonComponent).get(), DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.watchHistoryRepositoryProvider(singletonComponent).get());

      case 17: // norrarix.ott.presentation.splash.SplashViewModel 
      return new SplashViewModel(DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.userPreferencesDataStoreProvider(singletonComponent).get());

      case 18: // norrarix.ott.presentation.events.StandingsViewModel 
      return new StandingsViewModel();

      case 19: // norrarix.ott.presentation.details.TvDetailViewModel 
      return new TvDetailViewModel(DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.tvRepositoryProvider(singletonComponent).get(), DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.favoriteDao2Provider(singletonComponent).get(), DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.engineRepositoryProvider(singletonComponent).get(), DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.videoLinksStoreProvider(singletonComponent).get(), DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.downloadRepositoryProvider(singletonComponent).get(), DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.tmdbApiServiceProvider(singletonComponent).get());

      case 20: // norrarix.ott.presentation.tv.TvGridViewModel 
      // Takes the movie and TV repositories in the same order as the search and see-all cases,
      // without their extra dependencies.
      return new TvGridViewModel(DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.movieRepositoryProvider(singletonComponent).get(), DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.tvRepositoryProvider(singletonComponent).get());

      case 21: // norrarix.ott.presentation.tv.player.TvPlayerViewModel 
      return new TvPlayerViewModel(DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.videoLinksStoreProvider(singletonComponent).get(), DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.engineRepositoryProvider(singletonComponent).get(), DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.tmdbApiServiceProvider(singletonComponent).get(), DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.userPreferencesDataStoreProvider(singletonComponent).get());

      case 22: // norrarix.ott.presentation.tv.TvSettingsViewModel 
      // Only case that receives AppResetManager; everything else it needs comes from user
      // preferences.
      return new TvSettingsViewModel(DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.userPreferencesDataStoreProvider(singletonComponent).get(), DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.appResetManagerProvider(singletonComponent).get());

      case 23: // norrarix.ott.presentation.tvshows.TvShowsViewModel 
      return new TvShowsViewModel(DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.tvRepositoryProvider(singletonComponent).get());

      case 24: // norrarix.ott.presentation.profile.WatchHistoryReaderViewModel 
      // Reads both WatchHistoryDataStore and WatchHistoryRepository, plus the engine repository
      // and video links store used by the player cases.
      return new WatchHistoryReaderViewModel(DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.watchHistoryDataStoreProvider(singletonComponent).get(), DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.watchHistoryRepositoryProvider(singletonComponent).get(), DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.engineRepositoryProvider(singletonComponent).get(), DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.videoLinksStoreProvider(singletonComponent).get());

      case 25: // norrarix.ott.presentation.player.WatchRecordViewModel 
      // Shares WatchHistoryDataStore with case 24, so both ViewModels are wired to the same
      // accessor.
      return new WatchRecordViewModel(DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.videoLinksStoreProvider(singletonComponent).get(), DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.watchHistoryDataStoreProvider(singletonComponent).get());

      case 26: // norrarix.ott.presentation.xtream.XtreamModeViewModel 
      // Only consumer of the three user-playlist accessors: store, loader and catalog source.
      return new XtreamModeViewModel(DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.userPlaylistStoreProvider(singletonComponent).get(), DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.userPlaylistLoaderProvider(singletonComponent).get(), DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.userPlaylistCatalogSourceProvider(singletonComponent).get());

      // Reached for any index outside 0 to 26. The AssertionError carries the index as its
      // message, so an index of 27 produces an error whose message is "27".
      default: throw new AssertionError(providerIndex);
    }
  }
}
