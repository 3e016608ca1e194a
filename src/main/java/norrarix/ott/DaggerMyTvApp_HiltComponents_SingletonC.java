/*
 * Wires the app's dependency graph as a chain of nested components, each keeping a reference to
 * its parents. The application asks SingletonCImpl for retainedComponentBuilder(), which needs a
 * SavedStateHandleHolder and yields an ActivityRetainedCImpl. That component hands out
 * ActivityCBuilder, and the ActivityCImpl it builds injects MainActivity and creates
 * ViewModelCBuilder and FragmentCBuilder objects; services go through ServiceCBuilder to
 * ServiceCImpl. Every child reads application-wide objects through SingletonCImpl's provider
 * fields, so a DoubleCheck-wrapped object is the same instance in every activity, view model and
 * service. The initialize methods only assign providers; an object is built on the first get()
 * that needs it.
 */
package norrarix.ott;

import android.app.Activity;
import android.app.Service;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import norrarix.ott.data.catalog.LiveTvCatalogRepository;
import norrarix.ott.data.catalog.LiveTvCatalogRepository_Factory;
import norrarix.ott.data.catalog.config.BackendConfigStore;
import norrarix.ott.data.catalog.config.BackendConfigStore_Factory;
import norrarix.ott.data.catalog.remote.SupabaseCatalogService;
import norrarix.ott.data.catalog.remote.SupabaseCatalogService_Factory;
import norrarix.ott.data.catalog.supabase.SupabaseCatalogSource;
import norrarix.ott.data.catalog.supabase.SupabaseCatalogSource_Factory;
import norrarix.ott.data.catalog.user.UserPlaylistCatalogSource;
import norrarix.ott.data.catalog.user.UserPlaylistCatalogSource_Factory;
import norrarix.ott.data.catalog.user.UserPlaylistLoader;
import norrarix.ott.data.catalog.user.UserPlaylistLoader_Factory;
import norrarix.ott.data.catalog.user.UserPlaylistStore;
import norrarix.ott.data.catalog.user.UserPlaylistStore_Factory;
import norrarix.ott.data.catalog.xtream.XtreamAccountStore;
import norrarix.ott.data.catalog.xtream.XtreamAccountStore_Factory;
import norrarix.ott.data.catalog.xtream.XtreamCatalogSource;
import norrarix.ott.data.catalog.xtream.XtreamCatalogSource_Factory;
import norrarix.ott.data.catalog.xtream.XtreamService;
import norrarix.ott.data.catalog.xtream.XtreamService_Factory;
import norrarix.ott.data.datastore.ChannelFavoritesStore;
import norrarix.ott.data.datastore.ChannelFavoritesStore_Factory;
import norrarix.ott.data.datastore.LiveTvOrderStore;
import norrarix.ott.data.datastore.LiveTvOrderStore_Factory;
import norrarix.ott.data.datastore.SearchHistoryDataStore;
import norrarix.ott.data.datastore.SearchHistoryDataStore_Factory;
import norrarix.ott.data.datastore.UserPreferencesDataStore;
import norrarix.ott.data.datastore.UserPreferencesDataStore_Factory;
import norrarix.ott.data.datastore.WatchHistoryDataStore;
import norrarix.ott.data.datastore.WatchHistoryDataStore_Factory;
import norrarix.ott.data.download.DownloadRepository;
import norrarix.ott.data.download.DownloadRepository_Factory;
import norrarix.ott.data.download.DownloadService;
import norrarix.ott.data.download.DownloadService_MembersInjector;
import norrarix.ott.data.local.dao.CatalogDao;
import norrarix.ott.data.local.dao.DownloadDao;
import norrarix.ott.data.local.dao.FavoriteDao;
import norrarix.ott.data.local.dao.WatchHistoryDao;
import norrarix.ott.data.local.database.AppDatabase;
import norrarix.ott.data.remote.anime.AnimeApi;
import norrarix.ott.data.remote.api.TmdbApiService;
import norrarix.ott.data.remote.engine.EngineRepository;
import norrarix.ott.data.remote.engine.EngineRepository_Factory;
import norrarix.ott.data.remote.premiumtv.PremiumStreamRepository;
import norrarix.ott.data.remote.premiumtv.PremiumStreamRepository_Factory;
import norrarix.ott.data.remote.sources.MultiSourceEngine;
import norrarix.ott.data.repository.AnimeRepositoryImpl_Factory;
import norrarix.ott.data.repository.FavoriteRepositoryImpl_Factory;
import norrarix.ott.data.repository.HistoryRepositoryImpl_Factory;
import norrarix.ott.data.repository.MovieRepositoryImpl_Factory;
import norrarix.ott.data.repository.TvRepositoryImpl_Factory;
import norrarix.ott.di.AnimeModule_ProvideAnimeApiFactory;
import norrarix.ott.di.AnimeModule_ProvideAnimeOkHttpClientFactory;
import norrarix.ott.di.CatalogModule_ProvideSupabaseOkHttpClientFactory;
import norrarix.ott.di.CatalogModule_ProvideXtreamOkHttpClientFactory;
import norrarix.ott.di.DatabaseModule_ProvideAppDatabaseFactory;
import norrarix.ott.di.DatabaseModule_ProvideCatalogDaoFactory;
import norrarix.ott.di.DatabaseModule_ProvideDownloadDaoFactory;
import norrarix.ott.di.DatabaseModule_ProvideFavoriteDaoFactory;
import norrarix.ott.di.DatabaseModule_ProvideWatchHistoryDaoFactory;
import norrarix.ott.di.NetworkModule_ProvideApiKeyInterceptorFactory;
import norrarix.ott.di.NetworkModule_ProvideLoggingInterceptorFactory;
import norrarix.ott.di.NetworkModule_ProvideOkHttpClientFactory;
import norrarix.ott.di.NetworkModule_ProvideRetrofitFactory;
import norrarix.ott.di.NetworkModule_ProvideTmdbApiServiceFactory;
import norrarix.ott.di.PremiumTvModule_ProvidePremiumStreamOkHttpClientFactory;
import norrarix.ott.di.SourcesModule_ProvideMultiSourceEngineFactory;
import norrarix.ott.di.SourcesModule_ProvideSourcesOkHttpClientFactory;
import norrarix.ott.di.SourcesModule_ProvideStreamProvidersFactory;
import norrarix.ott.navigation.MainViewModel;
import norrarix.ott.navigation.MainViewModel_HiltModules;
import norrarix.ott.presentation.anime.AnimeDetailViewModel;
import norrarix.ott.presentation.anime.AnimeDetailViewModel_HiltModules_KeyModule_ProvideFactory;
import norrarix.ott.presentation.details.InlinePlayerViewModel;
import norrarix.ott.presentation.details.InlinePlayerViewModel_HiltModules_KeyModule_ProvideFactory;
import norrarix.ott.presentation.details.MovieDetailViewModel;
import norrarix.ott.presentation.details.MovieDetailViewModel_HiltModules;
import norrarix.ott.presentation.details.TvDetailViewModel;
import norrarix.ott.presentation.details.TvDetailViewModel_HiltModules_KeyModule_ProvideFactory;
import norrarix.ott.presentation.downloads.DownloadsViewModel;
import norrarix.ott.presentation.downloads.DownloadsViewModel_HiltModules_KeyModule_ProvideFactory;
import norrarix.ott.presentation.events.MatchesViewModel;
import norrarix.ott.presentation.events.MatchesViewModel_HiltModules_KeyModule_ProvideFactory;
import norrarix.ott.presentation.events.NewsViewModel;
import norrarix.ott.presentation.events.NewsViewModel_HiltModules_KeyModule_ProvideFactory;
import norrarix.ott.presentation.events.StandingsViewModel;
import norrarix.ott.presentation.events.StandingsViewModel_HiltModules_KeyModule_ProvideFactory;
import norrarix.ott.presentation.favorites.FavoritesViewModel;
import norrarix.ott.presentation.favorites.FavoritesViewModel_HiltModules;
import norrarix.ott.presentation.home.HomeViewModel;
import norrarix.ott.presentation.home.HomeViewModel_HiltModules;
import norrarix.ott.presentation.livetv.LiveTvViewModel;
import norrarix.ott.presentation.livetv.LiveTvViewModel_HiltModules;
import norrarix.ott.presentation.movies.MoviesViewModel;
import norrarix.ott.presentation.movies.MoviesViewModel_HiltModules_KeyModule_ProvideFactory;
import norrarix.ott.presentation.onboarding.OnboardingViewModel;
import norrarix.ott.presentation.onboarding.OnboardingViewModel_HiltModules;
import norrarix.ott.presentation.player.PlayerViewModel;
import norrarix.ott.presentation.player.PlayerViewModel_HiltModules;
import norrarix.ott.presentation.player.WatchRecordViewModel;
import norrarix.ott.presentation.player.WatchRecordViewModel_HiltModules_KeyModule_ProvideFactory;
import norrarix.ott.presentation.profile.ProfileViewModel;
import norrarix.ott.presentation.profile.ProfileViewModel_HiltModules;
import norrarix.ott.presentation.profile.WatchHistoryReaderViewModel;
import norrarix.ott.presentation.profile.WatchHistoryReaderViewModel_HiltModules_KeyModule_ProvideFactory;
import norrarix.ott.presentation.search.SearchViewModel;
import norrarix.ott.presentation.search.SearchViewModel_HiltModules;
import norrarix.ott.presentation.seeall.SeeAllViewModel;
import norrarix.ott.presentation.seeall.SeeAllViewModel_HiltModules_KeyModule_ProvideFactory;
import norrarix.ott.presentation.settings.SettingsViewModel;
import norrarix.ott.presentation.settings.SettingsViewModel_HiltModules;
import norrarix.ott.presentation.splash.SplashViewModel;
import norrarix.ott.presentation.splash.SplashViewModel_HiltModules;
import norrarix.ott.presentation.tv.TvGridViewModel;
import norrarix.ott.presentation.tv.TvGridViewModel_HiltModules_KeyModule_ProvideFactory;
import norrarix.ott.presentation.tv.TvSettingsViewModel;
import norrarix.ott.presentation.tv.TvSettingsViewModel_HiltModules_KeyModule_ProvideFactory;
import norrarix.ott.presentation.tv.player.TvPlayerViewModel;
import norrarix.ott.presentation.tv.player.TvPlayerViewModel_HiltModules_KeyModule_ProvideFactory;
import norrarix.ott.presentation.tvshows.TvShowsViewModel;
import norrarix.ott.presentation.tvshows.TvShowsViewModel_HiltModules_KeyModule_ProvideFactory;
import norrarix.ott.presentation.xtream.XtreamModeViewModel;
import norrarix.ott.presentation.xtream.XtreamModeViewModel_HiltModules_KeyModule_ProvideFactory;
import norrarix.ott.presentation.watch.VideoLinksStore;
import norrarix.ott.presentation.watch.VideoLinksStore_Factory;
import norrarix.ott.util.AppResetManager;
import norrarix.ott.util.AppResetManager_Factory;

import app.core.AnimeRepository;
import app.core.ApiKeyInterceptor;
import app.core.DaggerProvider;
import app.core.MovieRepository;
import app.core.SourceProvider;
import app.core.TvRepository;
import app.core.WatchHistoryRepository;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;

/**
 * The app's component tree: SingletonCImpl holds every application-wide object as a provider and
 * builds each one through its checked-in factory the first time it is asked for; the activity,
 * view model, fragment and service components hang off it.
 */
@DaggerGenerated
public final class DaggerMyTvApp_HiltComponents_SingletonC {
  /**
   * No instance of the outer class is ever made; it only holds the component classes and exposes
   * builder().
   */
  private DaggerMyTvApp_HiltComponents_SingletonC() {
  }

  /**
   * Returns a fresh builder on every call; two builds give two independent graphs whose singletons
   * are not shared.
   */
  public static SingletonComponentBuilder builder() {
    return new SingletonComponentBuilder();
  }

  /**
   * Collects the one input the retained component needs; every build() makes a new
   * ActivityRetainedCImpl that shares the given SingletonCImpl and therefore its singletons.
   */
  static final class ActivityRetainedCBuilder implements MyTvApp_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    private SavedStateHandleHolder savedStateHandleHolder;

    ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      // checkNotNull throws on a null holder here, at the setter, so the failure points at the
      // caller that passed it rather than at build().
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public ActivityRetainedComponent build() {
      // Throws IllegalStateException when the setter was never called, so a retained component
      // cannot be built without its holder.
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder, 0);
    }
  }

  /**
   * Builder for one activity's component: the retained and singleton parents come from the
   * constructor, the Activity from the setter, and build() refuses to run until the Activity has
   * been set.
   */
  static final class ActivityCBuilder implements MyTvApp_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    ActivityCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      // A null Activity is rejected at once instead of being stored and failing later.
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public ActivityComponent build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity, 0);
    }
  }

  /**
   * Builds a ViewModelCImpl for one view model. Both the SavedStateHandle and the
   * ViewModelLifecycle are required, and build() checks the handle first, so when both are missing
   * the error names SavedStateHandle.
   */
  static final class ViewModelCBuilder implements MyTvApp_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    ViewModelCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public ViewModelComponent build() {
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle, 0);
    }
  }

  /**
   * Builder for a service component: only the Service instance is required, and the result hangs
   * directly off the singleton component with no activity or retained parent.
   */
  static final class ServiceCBuilder implements MyTvApp_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public ServiceComponent build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service, 0);
    }
  }

  /**
   * A fragment's component keeps its whole parent chain but declares no bindings of its own; its
   * only work is handing back the activity's view-model factory.
   */
  public static final class FragmentCImpl extends MyTvApp_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final Fragment fragment;

    FragmentCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, Fragment fragmentParam, int unused) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragment = fragmentParam;
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Fragments share their activity's view model keys and builder.
      return activityCImpl.getHiltInternalFactoryFactory();
    }
  }

  /**
   * Per-activity component: it injects MainActivity's fields and builds the objects that create
   * view models and fragment components for that activity.
   */
  public static final class ActivityCImpl extends MyTvApp_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Self-reference handed to FragmentCBuilder so each fragment component can reach this
     * activity's view-model factory.
     */
    private final ActivityCImpl activityCImpl = this;

    private final Activity activity;

    ActivityCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        Activity activityParam, int unused) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activity = activityParam;
    }

    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      // Delegates to the private injector, which fills the activity's fields from singleton
      // providers.
      injectMainActivity2(mainActivity);
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Pairs the set of Hilt view-model keys with a new ViewModelCBuilder; each call creates a
      // new factory object and a new builder, both bound to this activity's parents.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    /**
     * The @HiltViewModelMap.KeySet entries: the view models this activity may create with Hilt.
     */
    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // The 27 entries must name the same classes as ViewModelCImpl.getHiltViewModelMap(), since
      // the factory decides from this key set which classes it builds through Hilt. Each value
      // comes from that view model's key module, and the size hint 27 matches the put calls.
      // Adding a view model means a new put here, a new provider field and index in
      // ViewModelCImpl, a put in its map, and raising both size hints.
      return MapBuilder.<Class<?>, Boolean>newMapBuilder(27)
          .put(AnimeDetailViewModel.class, AnimeDetailViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .put(DownloadsViewModel.class, DownloadsViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .put(FavoritesViewModel.class, FavoritesViewModel_HiltModules.KeyModule.provide())
          .put(HomeViewModel.class, HomeViewModel_HiltModules.KeyModule.provide())
          .put(InlinePlayerViewModel.class, InlinePlayerViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .put(LiveTvViewModel.class, LiveTvViewModel_HiltModules.KeyModule.provide())
          .put(MainViewModel.class, MainViewModel_HiltModules.KeyModule.provide())
          .put(MatchesViewModel.class, MatchesViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .put(MovieDetailViewModel.class, MovieDetailViewModel_HiltModules.KeyModule.provide())
          .put(MoviesViewModel.class, MoviesViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .put(NewsViewModel.class, NewsViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .put(OnboardingViewModel.class, OnboardingViewModel_HiltModules.KeyModule.provide())
          .put(PlayerViewModel.class, PlayerViewModel_HiltModules.KeyModule.provide())
          .put(ProfileViewModel.class, ProfileViewModel_HiltModules.KeyModule.provide())
          .put(SearchViewModel.class, SearchViewModel_HiltModules.KeyModule.provide())
          .put(SeeAllViewModel.class, SeeAllViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .put(SettingsViewModel.class, SettingsViewModel_HiltModules.KeyModule.provide())
          .put(SplashViewModel.class, SplashViewModel_HiltModules.KeyModule.provide())
          .put(StandingsViewModel.class, StandingsViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .put(TvDetailViewModel.class, TvDetailViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .put(TvGridViewModel.class, TvGridViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .put(TvPlayerViewModel.class, TvPlayerViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .put(TvSettingsViewModel.class, TvSettingsViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .put(TvShowsViewModel.class, TvShowsViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .put(WatchHistoryReaderViewModel.class, WatchHistoryReaderViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .put(WatchRecordViewModel.class, WatchRecordViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .put(XtreamModeViewModel.class, XtreamModeViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .build();
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      // Returns the bare builder rather than a factory; every call gives a new one, and both
      // required values must be set on it before build().
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      // Passes this activity's component along so fragment components reuse its view-model setup.
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    private MainActivity injectMainActivity2(MainActivity instance) {
      // Both fields receive DoubleCheck-scoped singletons, so MainActivity sees the same
      // UserPreferencesDataStore and LiveTvCatalogRepository as the rest of the app. The first
      // activity injected triggers their construction, including the whole catalog-source chain
      // behind the repository.
      MainActivity_MembersInjector.injectUserPreferencesDataStore(instance, singletonCImpl.userPreferencesDataStoreProvider.get());
      MainActivity_MembersInjector.injectLiveTvCatalog(instance, singletonCImpl.liveTvCatalogRepositoryProvider.get());
      return instance;
    }
  }

  /**
   * Component for one view model: it holds that view model's SavedStateHandle and one provider per
   * Hilt view model, all built over the same singleton and retained parents.
   */
  public static final class ViewModelCImpl extends MyTvApp_HiltComponents.ViewModelC {
    private final SavedStateHandle savedStateHandle;

    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Self-reference given to each ViewModelFactoryProvider so it can reach this component.
     */
    private final ViewModelCImpl viewModelCImpl = this;

    /**
     * Typed Provider<Object> so getHiltViewModelMap can place them all in one map with a raw cast;
     * each is assigned once in initialize and never replaced.
     */
    private Provider<Object> animeDetailViewModelProvider;
    private Provider<Object> downloadsViewModelProvider;
    private Provider<Object> favoritesViewModelProvider;
    private Provider<Object> homeViewModelProvider;
    private Provider<Object> inlinePlayerViewModelProvider;
    private Provider<Object> liveTvViewModelProvider;
    private Provider<Object> mainViewModelProvider;
    private Provider<Object> matchesViewModelProvider;
    private Provider<Object> movieDetailViewModelProvider;
    private Provider<Object> moviesViewModelProvider;
    private Provider<Object> newsViewModelProvider;
    private Provider<Object> onboardingViewModelProvider;
    private Provider<Object> playerViewModelProvider;
    private Provider<Object> profileViewModelProvider;
    private Provider<Object> searchViewModelProvider;
    private Provider<Object> seeAllViewModelProvider;
    private Provider<Object> settingsViewModelProvider;
    private Provider<Object> splashViewModelProvider;
    private Provider<Object> standingsViewModelProvider;
    private Provider<Object> tvDetailViewModelProvider;
    private Provider<Object> tvGridViewModelProvider;
    private Provider<Object> tvPlayerViewModelProvider;
    private Provider<Object> tvSettingsViewModelProvider;
    private Provider<Object> tvShowsViewModelProvider;
    private Provider<Object> watchHistoryReaderViewModelProvider;
    private Provider<Object> watchRecordViewModelProvider;
    private Provider<Object> xtreamModeViewModelProvider;

    ViewModelCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        SavedStateHandle savedStateHandleParam, ViewModelLifecycle viewModelLifecycleParam,
        int unused) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      // Stored before initialize runs, so the handle is already in place when any provider created
      // there is first used; the static accessor below reads this field.
      this.savedStateHandle = savedStateHandleParam;
      initialize(savedStateHandleParam, viewModelLifecycleParam);
    }

    /**
     * One ViewModelFactoryProvider per view model, with the index its switch gives that view model.
     */
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      // Indices run 0 to 26 in the same alphabetical order as both maps; for example
      // XtreamModeViewModel, the 27th class, gets index 26. An index that no longer matches the
      // provider's switch would pair a class with another view model's construction, so reordering
      // or inserting one means renumbering every provider after it.
      this.animeDetailViewModelProvider = new ViewModelFactoryProvider(singletonCImpl, viewModelCImpl, 0);
      this.downloadsViewModelProvider = new ViewModelFactoryProvider(singletonCImpl, viewModelCImpl, 1);
      this.favoritesViewModelProvider = new ViewModelFactoryProvider(singletonCImpl, viewModelCImpl, 2);
      this.homeViewModelProvider = new ViewModelFactoryProvider(singletonCImpl, viewModelCImpl, 3);
      this.inlinePlayerViewModelProvider = new ViewModelFactoryProvider(singletonCImpl, viewModelCImpl, 4);
      this.liveTvViewModelProvider = new ViewModelFactoryProvider(singletonCImpl, viewModelCImpl, 5);
      this.mainViewModelProvider = new ViewModelFactoryProvider(singletonCImpl, viewModelCImpl, 6);
      this.matchesViewModelProvider = new ViewModelFactoryProvider(singletonCImpl, viewModelCImpl, 7);
      this.movieDetailViewModelProvider = new ViewModelFactoryProvider(singletonCImpl, viewModelCImpl, 8);
      this.moviesViewModelProvider = new ViewModelFactoryProvider(singletonCImpl, viewModelCImpl, 9);
      this.newsViewModelProvider = new ViewModelFactoryProvider(singletonCImpl, viewModelCImpl, 10);
      this.onboardingViewModelProvider = new ViewModelFactoryProvider(singletonCImpl, viewModelCImpl, 11);
      this.playerViewModelProvider = new ViewModelFactoryProvider(singletonCImpl, viewModelCImpl, 12);
      this.profileViewModelProvider = new ViewModelFactoryProvider(singletonCImpl, viewModelCImpl, 13);
      this.searchViewModelProvider = new ViewModelFactoryProvider(singletonCImpl, viewModelCImpl, 14);
      this.seeAllViewModelProvider = new ViewModelFactoryProvider(singletonCImpl, viewModelCImpl, 15);
      this.settingsViewModelProvider = new ViewModelFactoryProvider(singletonCImpl, viewModelCImpl, 16);
      this.splashViewModelProvider = new ViewModelFactoryProvider(singletonCImpl, viewModelCImpl, 17);
      this.standingsViewModelProvider = new ViewModelFactoryProvider(singletonCImpl, viewModelCImpl, 18);
      this.tvDetailViewModelProvider = new ViewModelFactoryProvider(singletonCImpl, viewModelCImpl, 19);
      this.tvGridViewModelProvider = new ViewModelFactoryProvider(singletonCImpl, viewModelCImpl, 20);
      this.tvPlayerViewModelProvider = new ViewModelFactoryProvider(singletonCImpl, viewModelCImpl, 21);
      this.tvSettingsViewModelProvider = new ViewModelFactoryProvider(singletonCImpl, viewModelCImpl, 22);
      this.tvShowsViewModelProvider = new ViewModelFactoryProvider(singletonCImpl, viewModelCImpl, 23);
      this.watchHistoryReaderViewModelProvider = new ViewModelFactoryProvider(singletonCImpl, viewModelCImpl, 24);
      this.watchRecordViewModelProvider = new ViewModelFactoryProvider(singletonCImpl, viewModelCImpl, 25);
      this.xtreamModeViewModelProvider = new ViewModelFactoryProvider(singletonCImpl, viewModelCImpl, 26);
    }

    /**
     * Static accessor so code outside this instance can read the handle without a getter on the
     * component.
     */
    public static SavedStateHandle savedStateHandle(ViewModelCImpl instance) {
      return instance.savedStateHandle;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      // Builds a new map on each call. The raw javax.inject.Provider cast lets the
      // Provider<Object> fields stand in for Provider<ViewModel>, and the unchecked warning is
      // suppressed for it; each key is paired with the provider field of the same name.
      return MapBuilder.<Class<?>, javax.inject.Provider<ViewModel>>newMapBuilder(27)
          .put(AnimeDetailViewModel.class, (javax.inject.Provider) animeDetailViewModelProvider)
          .put(DownloadsViewModel.class, (javax.inject.Provider) downloadsViewModelProvider)
          .put(FavoritesViewModel.class, (javax.inject.Provider) favoritesViewModelProvider)
          .put(HomeViewModel.class, (javax.inject.Provider) homeViewModelProvider)
          .put(InlinePlayerViewModel.class, (javax.inject.Provider) inlinePlayerViewModelProvider)
          .put(LiveTvViewModel.class, (javax.inject.Provider) liveTvViewModelProvider)
          .put(MainViewModel.class, (javax.inject.Provider) mainViewModelProvider)
          .put(MatchesViewModel.class, (javax.inject.Provider) matchesViewModelProvider)
          .put(MovieDetailViewModel.class, (javax.inject.Provider) movieDetailViewModelProvider)
          .put(MoviesViewModel.class, (javax.inject.Provider) moviesViewModelProvider)
          .put(NewsViewModel.class, (javax.inject.Provider) newsViewModelProvider)
          .put(OnboardingViewModel.class, (javax.inject.Provider) onboardingViewModelProvider)
          .put(PlayerViewModel.class, (javax.inject.Provider) playerViewModelProvider)
          .put(ProfileViewModel.class, (javax.inject.Provider) profileViewModelProvider)
          .put(SearchViewModel.class, (javax.inject.Provider) searchViewModelProvider)
          .put(SeeAllViewModel.class, (javax.inject.Provider) seeAllViewModelProvider)
          .put(SettingsViewModel.class, (javax.inject.Provider) settingsViewModelProvider)
          .put(SplashViewModel.class, (javax.inject.Provider) splashViewModelProvider)
          .put(StandingsViewModel.class, (javax.inject.Provider) standingsViewModelProvider)
          .put(TvDetailViewModel.class, (javax.inject.Provider) tvDetailViewModelProvider)
          .put(TvGridViewModel.class, (javax.inject.Provider) tvGridViewModelProvider)
          .put(TvPlayerViewModel.class, (javax.inject.Provider) tvPlayerViewModelProvider)
          .put(TvSettingsViewModel.class, (javax.inject.Provider) tvSettingsViewModelProvider)
          .put(TvShowsViewModel.class, (javax.inject.Provider) tvShowsViewModelProvider)
          .put(WatchHistoryReaderViewModel.class, (javax.inject.Provider) watchHistoryReaderViewModelProvider)
          .put(WatchRecordViewModel.class, (javax.inject.Provider) watchRecordViewModelProvider)
          .put(XtreamModeViewModel.class, (javax.inject.Provider) xtreamModeViewModelProvider)
          .build();
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      // No view model here uses assisted injection, so this map is empty and every view model
      // comes from the provider map above.
      return Collections.<Class<?>, Object>emptyMap();
    }
  }

  /**
   * Component kept across recreations of one activity; it owns the retained lifecycle and hands
   * out activity component builders.
   */
  public static final class ActivityRetainedCImpl extends MyTvApp_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    private Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam, int unused) {
      this.singletonCImpl = singletonCImpl;
      initialize(savedStateHandleHolderParam);
    }

    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // DoubleCheck makes the lifecycle a single object per retained component: every get() after
      // the first returns the same instance, so all activity components built from here share one
      // lifecycle.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // Each call returns a new builder tied to this retained component, so activities created
      // under it share its retained lifecycle.
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * Index-keyed factory for retained-scope objects; id 0 is its only case, and the DoubleCheck
     * wrapper around it is what limits construction to once.
     */
    private static final class SwitchingProvider<T> implements DaggerProvider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          // An id other than 0 fails here at get(), not when the provider is created.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Service component with no activity parent; its only injection target is DownloadService.
   */
  public static final class ServiceCImpl extends MyTvApp_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam, int unused) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public void injectDownloadService(DownloadService downloadService) {
      injectDownloadService2(downloadService);
    }

    private DownloadService injectDownloadService2(DownloadService instance) {
      // Uses the same scoped DownloadDao that DownloadRepository receives in case 22, so the
      // service and the repository work through one DAO object.
      DownloadService_MembersInjector.injectDao(instance, singletonCImpl.downloadDaoProvider.get());
      return instance;
    }
  }

  /**
   * Root component: one instance per built graph, holding the application context module and a
   * provider field for every application-wide binding.
   */
  public static final class SingletonCImpl extends MyTvApp_HiltComponents.SingletonC {
    /**
     * Kept so that each factory needing a Context takes the application context from it when first
     * asked, rather than at construction.
     */
    private final ApplicationContextModule applicationContextModule;

    /**
     * Self-reference passed into every SwitchingProvider so its cases can read sibling provider
     * fields.
     */
    private final SingletonCImpl singletonCImpl = this;

    private Provider<ApiKeyInterceptor> apiKeyInterceptorProvider;

    private Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

    /**
     * One of five OkHttpClient provider fields, with animeOkHttpClientProvider,
     * liveTvHttpClientProvider, supabaseOkHttpClientProvider and xtreamOkHttpClientProvider; each
     * is its own scoped instance, and code picks a client by field, not by type. This one carries
     * the API-key and logging interceptors and backs the Retrofit instance.
     */
    private Provider<OkHttpClient> httpClientProvider;

    private Provider<Retrofit> retrofitProvider;

    private Provider<TmdbApiService> tmdbApiServiceProvider;

    private Provider<MovieRepository> movieRepositoryProvider;

    private Provider<TvRepository> tvRepositoryProvider;

    private Provider<OkHttpClient> animeOkHttpClientProvider;

    private Provider<AnimeApi> animeApiProvider;

    /**
     * Not wrapped in DoubleCheck: each get() builds a new AnimeRepositoryImpl, though all of them
     * share the one scoped AnimeApi.
     */
    private Provider<AnimeRepository> animeRepositoryProvider;

    private Provider<AppDatabase> appDatabaseProvider;

    private Provider<FavoriteDao> favoriteDaoProvider;

    private Provider<FavoriteDao> favoriteDao2Provider;

    private Provider<WatchHistoryDao> watchHistoryDaoProvider;

    private Provider<WatchHistoryRepository> watchHistoryRepositoryProvider;

    private Provider<DownloadDao> downloadDaoProvider;

    private Provider<CatalogDao> catalogDaoProvider;

    private Provider<UserPreferencesDataStore> userPreferencesDataStoreProvider;

    private Provider<ChannelFavoritesStore> channelFavoritesStoreProvider;

    private Provider<LiveTvOrderStore> liveTvOrderStoreProvider;

    private Provider<SearchHistoryDataStore> searchHistoryDataStoreProvider;

    private Provider<WatchHistoryDataStore> watchHistoryDataStoreProvider;

    private Provider<DownloadRepository> downloadRepositoryProvider;

    private Provider<VideoLinksStore> videoLinksStoreProvider;

    private Provider<MultiSourceEngine> multiSourceEngineProvider;

    private Provider<EngineRepository> engineRepositoryProvider;

    private Provider<PremiumStreamRepository> premiumStreamRepositoryProvider;

    private Provider<OkHttpClient> liveTvHttpClientProvider;

    private Provider<OkHttpClient> supabaseOkHttpClientProvider;

    /**
     * Shared by XtreamService in case 33 and UserPlaylistLoader in case 37, so both work over one
     * client instance.
     */
    private Provider<OkHttpClient> xtreamOkHttpClientProvider;

    private Provider<BackendConfigStore> backendConfigStoreProvider;

    private Provider<SupabaseCatalogService> supabaseCatalogServiceProvider;

    private Provider<SupabaseCatalogSource> supabaseCatalogSourceProvider;

    private Provider<XtreamService> xtreamServiceProvider;

    private Provider<XtreamAccountStore> xtreamAccountStoreProvider;

    private Provider<XtreamCatalogSource> xtreamCatalogSourceProvider;

    private Provider<UserPlaylistStore> userPlaylistStoreProvider;

    private Provider<UserPlaylistLoader> userPlaylistLoaderProvider;

    private Provider<UserPlaylistCatalogSource> userPlaylistCatalogSourceProvider;

    private Provider<LiveTvCatalogRepository> liveTvCatalogRepositoryProvider;

    private Provider<AppResetManager> appResetManagerProvider;


    SingletonCImpl(ApplicationContextModule applicationContextModuleParam, int unused) {
      this.applicationContextModule = applicationContextModuleParam;
      // Only assigns providers; no network client, database or store exists until something calls
      // get() on one of them.
      initialize(applicationContextModuleParam);
    }

    /**
     * The unscoped list of stream sources; each MultiSourceEngine gets a new one, built with the
     * sources' own (unscoped) client.
     */
    private List<SourceProvider> listOfSourceProvider() {
      // Each call makes a new sources client and a new list, but the TMDB service is the shared
      // singleton. The only caller is case 24, which DoubleCheck runs once, so one list exists per
      // graph.
      return SourcesModule_ProvideStreamProvidersFactory.provideStreamProviders(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule), SourcesModule_ProvideSourcesOkHttpClientFactory.provideSourcesOkHttpClient(), tmdbApiServiceProvider.get());
    }

    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      // Fields are assigned in index order, and every case reads its dependencies through these
      // fields at get() time, so all must be assigned before the first get(); the constructor
      // ensures this by finishing initialize before it returns. In every case below a dependency
      // has a lower index than its user; for example LiveTvCatalogRepository (39) depends on 35,
      // 32, 38 and 36.
      this.apiKeyInterceptorProvider = DoubleCheck.provider(new SwitchingProvider<ApiKeyInterceptor>(singletonCImpl, 0));
      this.loggingInterceptorProvider = DoubleCheck.provider(new SwitchingProvider<HttpLoggingInterceptor>(singletonCImpl, 1));
      this.httpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 2));
      this.retrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 3));
      this.tmdbApiServiceProvider = DoubleCheck.provider(new SwitchingProvider<TmdbApiService>(singletonCImpl, 4));
      this.movieRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<MovieRepository>(singletonCImpl, 5));
      this.tvRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<TvRepository>(singletonCImpl, 6));
      this.animeOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 7));
      this.animeApiProvider = DoubleCheck.provider(new SwitchingProvider<AnimeApi>(singletonCImpl, 8));
      this.animeRepositoryProvider = new SwitchingProvider<>(singletonCImpl, 9);
      this.appDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<AppDatabase>(singletonCImpl, 10));
      this.favoriteDaoProvider = DoubleCheck.provider(new SwitchingProvider<FavoriteDao>(singletonCImpl, 11));
      this.favoriteDao2Provider = DoubleCheck.provider(new SwitchingProvider<FavoriteDao>(singletonCImpl, 12));
      this.watchHistoryDaoProvider = DoubleCheck.provider(new SwitchingProvider<WatchHistoryDao>(singletonCImpl, 13));
      this.watchHistoryRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<WatchHistoryRepository>(singletonCImpl, 14));
      this.downloadDaoProvider = DoubleCheck.provider(new SwitchingProvider<DownloadDao>(singletonCImpl, 15));
      this.catalogDaoProvider = DoubleCheck.provider(new SwitchingProvider<CatalogDao>(singletonCImpl, 16));
      this.userPreferencesDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<UserPreferencesDataStore>(singletonCImpl, 17));
      this.channelFavoritesStoreProvider = DoubleCheck.provider(new SwitchingProvider<ChannelFavoritesStore>(singletonCImpl, 18));
      this.liveTvOrderStoreProvider = DoubleCheck.provider(new SwitchingProvider<LiveTvOrderStore>(singletonCImpl, 19));
      this.searchHistoryDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<SearchHistoryDataStore>(singletonCImpl, 20));
      this.watchHistoryDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<WatchHistoryDataStore>(singletonCImpl, 21));
      this.downloadRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<DownloadRepository>(singletonCImpl, 22));
      this.videoLinksStoreProvider = DoubleCheck.provider(new SwitchingProvider<VideoLinksStore>(singletonCImpl, 23));
      // MultiSourceEngine is scoped, so the sources list from listOfSourceProvider() is built once
      // with it and not per request.
      this.multiSourceEngineProvider = DoubleCheck.provider(new SwitchingProvider<MultiSourceEngine>(singletonCImpl, 24));
      this.engineRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<EngineRepository>(singletonCImpl, 25));
      this.premiumStreamRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<PremiumStreamRepository>(singletonCImpl, 26));
      this.liveTvHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 27));
      this.supabaseOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 28));
      this.xtreamOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 29));
      this.backendConfigStoreProvider = DoubleCheck.provider(new SwitchingProvider<BackendConfigStore>(singletonCImpl, 30));
      this.supabaseCatalogServiceProvider = DoubleCheck.provider(new SwitchingProvider<SupabaseCatalogService>(singletonCImpl, 31));
      this.supabaseCatalogSourceProvider = DoubleCheck.provider(new SwitchingProvider<SupabaseCatalogSource>(singletonCImpl, 32));
      this.xtreamServiceProvider = DoubleCheck.provider(new SwitchingProvider<XtreamService>(singletonCImpl, 33));
      this.xtreamAccountStoreProvider = DoubleCheck.provider(new SwitchingProvider<XtreamAccountStore>(singletonCImpl, 34));
      this.xtreamCatalogSourceProvider = DoubleCheck.provider(new SwitchingProvider<XtreamCatalogSource>(singletonCImpl, 35));
      this.userPlaylistStoreProvider = DoubleCheck.provider(new SwitchingProvider<UserPlaylistStore>(singletonCImpl, 36));
      this.userPlaylistLoaderProvider = DoubleCheck.provider(new SwitchingProvider<UserPlaylistLoader>(singletonCImpl, 37));
      this.userPlaylistCatalogSourceProvider = DoubleCheck.provider(new SwitchingProvider<UserPlaylistCatalogSource>(singletonCImpl, 38));
      this.liveTvCatalogRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<LiveTvCatalogRepository>(singletonCImpl, 39));
      this.appResetManagerProvider = DoubleCheck.provider(new SwitchingProvider<AppResetManager>(singletonCImpl, 40));
    }

    /**
     * These static accessors expose each field to code outside the instance. They return the
     * provider itself, so callers get the same scoping as in-class use, and a get() through one of
     * them builds the object if it does not exist yet.
     */
    public static ApplicationContextModule applicationContextModule(SingletonCImpl instance) {
      return instance.applicationContextModule;
    }

    public static Provider<ApiKeyInterceptor> apiKeyInterceptorProvider(SingletonCImpl instance) {
      return instance.apiKeyInterceptorProvider;
    }

    public static Provider<HttpLoggingInterceptor> loggingInterceptorProvider(SingletonCImpl instance) {
      return instance.loggingInterceptorProvider;
    }

    public static Provider<OkHttpClient> httpClientProvider(SingletonCImpl instance) {
      return instance.httpClientProvider;
    }

    public static Provider<Retrofit> retrofitProvider(SingletonCImpl instance) {
      return instance.retrofitProvider;
    }

    public static Provider<TmdbApiService> tmdbApiServiceProvider(SingletonCImpl instance) {
      return instance.tmdbApiServiceProvider;
    }

    public static Provider<MovieRepository> movieRepositoryProvider(SingletonCImpl instance) {
      return instance.movieRepositoryProvider;
    }

    public static Provider<TvRepository> tvRepositoryProvider(SingletonCImpl instance) {
      return instance.tvRepositoryProvider;
    }

    public static Provider<OkHttpClient> animeOkHttpClientProvider(SingletonCImpl instance) {
      return instance.animeOkHttpClientProvider;
    }

    public static Provider<AnimeApi> animeApiProvider(SingletonCImpl instance) {
      return instance.animeApiProvider;
    }

    public static Provider<AnimeRepository> animeRepositoryProvider(SingletonCImpl instance) {
      return instance.animeRepositoryProvider;
    }

    public static Provider<AppDatabase> appDatabaseProvider(SingletonCImpl instance) {
      return instance.appDatabaseProvider;
    }

    public static Provider<FavoriteDao> favoriteDaoProvider(SingletonCImpl instance) {
      return instance.favoriteDaoProvider;
    }

    public static Provider<FavoriteDao> favoriteDao2Provider(SingletonCImpl instance) {
      return instance.favoriteDao2Provider;
    }

    public static Provider<WatchHistoryDao> watchHistoryDaoProvider(SingletonCImpl instance) {
      return instance.watchHistoryDaoProvider;
    }

    public static Provider<WatchHistoryRepository> watchHistoryRepositoryProvider(SingletonCImpl instance) {
      return instance.watchHistoryRepositoryProvider;
    }

    public static Provider<DownloadDao> downloadDaoProvider(SingletonCImpl instance) {
      return instance.downloadDaoProvider;
    }

    public static Provider<CatalogDao> catalogDaoProvider(SingletonCImpl instance) {
      return instance.catalogDaoProvider;
    }

    public static Provider<UserPreferencesDataStore> userPreferencesDataStoreProvider(SingletonCImpl instance) {
      return instance.userPreferencesDataStoreProvider;
    }

    public static Provider<ChannelFavoritesStore> channelFavoritesStoreProvider(SingletonCImpl instance) {
      return instance.channelFavoritesStoreProvider;
    }

    public static Provider<LiveTvOrderStore> liveTvOrderStoreProvider(SingletonCImpl instance) {
      return instance.liveTvOrderStoreProvider;
    }

    public static Provider<SearchHistoryDataStore> searchHistoryDataStoreProvider(SingletonCImpl instance) {
      return instance.searchHistoryDataStoreProvider;
    }

    public static Provider<WatchHistoryDataStore> watchHistoryDataStoreProvider(SingletonCImpl instance) {
      return instance.watchHistoryDataStoreProvider;
    }

    public static Provider<DownloadRepository> downloadRepositoryProvider(SingletonCImpl instance) {
      return instance.downloadRepositoryProvider;
    }

    public static Provider<VideoLinksStore> videoLinksStoreProvider(SingletonCImpl instance) {
      return instance.videoLinksStoreProvider;
    }

    public static Provider<MultiSourceEngine> multiSourceEngineProvider(SingletonCImpl instance) {
      return instance.multiSourceEngineProvider;
    }

    public static Provider<EngineRepository> engineRepositoryProvider(SingletonCImpl instance) {
      return instance.engineRepositoryProvider;
    }

    public static Provider<PremiumStreamRepository> premiumStreamRepositoryProvider(SingletonCImpl instance) {
      return instance.premiumStreamRepositoryProvider;
    }

    public static Provider<OkHttpClient> liveTvHttpClientProvider(SingletonCImpl instance) {
      return instance.liveTvHttpClientProvider;
    }

    public static Provider<OkHttpClient> supabaseOkHttpClientProvider(SingletonCImpl instance) {
      return instance.supabaseOkHttpClientProvider;
    }

    public static Provider<OkHttpClient> xtreamOkHttpClientProvider(SingletonCImpl instance) {
      return instance.xtreamOkHttpClientProvider;
    }

    public static Provider<BackendConfigStore> backendConfigStoreProvider(SingletonCImpl instance) {
      return instance.backendConfigStoreProvider;
    }

    public static Provider<SupabaseCatalogService> supabaseCatalogServiceProvider(SingletonCImpl instance) {
      return instance.supabaseCatalogServiceProvider;
    }

    public static Provider<SupabaseCatalogSource> supabaseCatalogSourceProvider(SingletonCImpl instance) {
      return instance.supabaseCatalogSourceProvider;
    }

    public static Provider<XtreamService> xtreamServiceProvider(SingletonCImpl instance) {
      return instance.xtreamServiceProvider;
    }

    public static Provider<XtreamAccountStore> xtreamAccountStoreProvider(SingletonCImpl instance) {
      return instance.xtreamAccountStoreProvider;
    }

    public static Provider<XtreamCatalogSource> xtreamCatalogSourceProvider(SingletonCImpl instance) {
      return instance.xtreamCatalogSourceProvider;
    }

    public static Provider<UserPlaylistStore> userPlaylistStoreProvider(SingletonCImpl instance) {
      return instance.userPlaylistStoreProvider;
    }

    public static Provider<UserPlaylistLoader> userPlaylistLoaderProvider(SingletonCImpl instance) {
      return instance.userPlaylistLoaderProvider;
    }

    public static Provider<UserPlaylistCatalogSource> userPlaylistCatalogSourceProvider(SingletonCImpl instance) {
      return instance.userPlaylistCatalogSourceProvider;
    }

    public static Provider<LiveTvCatalogRepository> liveTvCatalogRepositoryProvider(SingletonCImpl instance) {
      return instance.liveTvCatalogRepositoryProvider;
    }

    public static Provider<AppResetManager> appResetManagerProvider(SingletonCImpl instance) {
      return instance.appResetManagerProvider;
    }

    /**
     * MyTvApp has no members to inject, so this does nothing; the graph must still exist before
     * any activity or service component is built from it.
     */
    @Override
    public void injectMyTvApp(MyTvApp myTvApp) {
    }

    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      // No binding contributes a value, so Hilt keeps its default fragment context handling.
      return Collections.<Boolean>emptySet();
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // Every call returns a new builder bound to this root; a SavedStateHandleHolder must be set
      // on it before build().
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      // Same pattern for services: a new builder per call, bound to this root, needing the Service
      // before build().
      return new ServiceCBuilder(singletonCImpl);
    }

    /**
     * Builds the singleton with the given index; scoped ones are wrapped in DoubleCheck, so each
     * is built once.
     */
    private static final class SwitchingProvider<T> implements DaggerProvider<T> {
      private final SingletonCImpl singletonCImpl;

      /**
       * Selects the case in get(); initialize assigns ids 0 to 40.
       */
      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // A case builds one object and pulls each dependency through singletonCImpl's fields, so
        // the first request for a top-level object builds its whole chain. For example
        // tmdbApiServiceProvider.get() runs case 4, which needs Retrofit (3), which needs the
        // OkHttpClient (2), which needs the two interceptors (0 and 1); later calls return the
        // stored instances.
        switch (id) {
          case 0: // ApiKeyInterceptor
          return (T) NetworkModule_ProvideApiKeyInterceptorFactory.provideApiKeyInterceptor();

          case 1: // HttpLoggingInterceptor
          return (T) NetworkModule_ProvideLoggingInterceptorFactory.provideLoggingInterceptor();

          case 2: // OkHttpClient
          // Both interceptors come from their scoped providers, so they are the same objects
          // anything else receives.
          return (T) NetworkModule_ProvideOkHttpClientFactory.provideOkHttpClient(singletonCImpl.apiKeyInterceptorProvider.get(), singletonCImpl.loggingInterceptorProvider.get());

          case 3: // Retrofit
          return (T) NetworkModule_ProvideRetrofitFactory.provideRetrofit(singletonCImpl.httpClientProvider.get());

          case 4: // TmdbApiService
          return (T) NetworkModule_ProvideTmdbApiServiceFactory.provideTmdbApiService(singletonCImpl.retrofitProvider.get());

          case 5: // MovieRepository
          // MovieRepository here and TvRepository in case 6 receive the same TmdbApiService, and
          // so share one Retrofit and one client.
          return (T) MovieRepositoryImpl_Factory.newInstance(singletonCImpl.tmdbApiServiceProvider.get());

          case 6: // TvRepository
          return (T) TvRepositoryImpl_Factory.newInstance(singletonCImpl.tmdbApiServiceProvider.get());

          case 7: // OkHttpClient
          // The anime client takes no injected dependency, so it does not carry the interceptors
          // of case 2.
          return (T) AnimeModule_ProvideAnimeOkHttpClientFactory.provideAnimeOkHttpClient();

          case 8: // AnimeApi
          // The anime API uses the client from case 7, not the client from case 2.
          return (T) AnimeModule_ProvideAnimeApiFactory.provideAnimeApi(singletonCImpl.animeOkHttpClientProvider.get());

          case 9: // AnimeRepository
          return (T) AnimeRepositoryImpl_Factory.newInstance(singletonCImpl.animeApiProvider.get());

          case 10: // AppDatabase
          // Built from the application context, not an activity; the DAOs in cases 11, 13, 15 and
          // 16 all come from this one database, and both catalog sources and AppResetManager
          // receive it too.
          return (T) DatabaseModule_ProvideAppDatabaseFactory.provideAppDatabase(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 11: // FavoriteDao
          return (T) DatabaseModule_ProvideFavoriteDaoFactory.provideFavoriteDao(singletonCImpl.appDatabaseProvider.get());

          case 12: // FavoriteDao
          return (T) FavoriteRepositoryImpl_Factory.newInstance(singletonCImpl.favoriteDaoProvider.get());

          case 13: // WatchHistoryDao
          return (T) DatabaseModule_ProvideWatchHistoryDaoFactory.provideWatchHistoryDao(singletonCImpl.appDatabaseProvider.get());

          case 14: // WatchHistoryRepository
          // The history repository sits on the scoped WatchHistoryDao, so every user of the
          // repository works through one DAO.
          return (T) HistoryRepositoryImpl_Factory.newInstance(singletonCImpl.watchHistoryDaoProvider.get());

          case 15: // DownloadDao
          return (T) DatabaseModule_ProvideDownloadDaoFactory.provideDownloadDao(singletonCImpl.appDatabaseProvider.get());

          case 16: // CatalogDao
          return (T) DatabaseModule_ProvideCatalogDaoFactory.provideCatalogDao(singletonCImpl.appDatabaseProvider.get());

          case 17: // UserPreferencesDataStore
          // Each store in cases 17 to 21 is built from the application context alone; since each
          // is scoped, one object per store exists for the graph.
          return (T) UserPreferencesDataStore_Factory.newInstance(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 18: // ChannelFavoritesStore
          return (T) ChannelFavoritesStore_Factory.newInstance(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 19: // LiveTvOrderStore
          return (T) LiveTvOrderStore_Factory.newInstance(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 20: // SearchHistoryDataStore
          return (T) SearchHistoryDataStore_Factory.newInstance(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 21: // WatchHistoryDataStore
          return (T) WatchHistoryDataStore_Factory.newInstance(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 22: // DownloadRepository
          // Takes the application context and the same DownloadDao that ServiceCImpl injects into
          // DownloadService.
          return (T) DownloadRepository_Factory.newInstance(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.downloadDaoProvider.get());

          case 23: // VideoLinksStore
          // Needs no dependencies; scoping makes it one shared object for the graph.
          return (T) VideoLinksStore_Factory.newInstance();

          case 24: // MultiSourceEngine
          // Runs listOfSourceProvider() once, since this provider is DoubleCheck-wrapped;
          // EngineRepository in case 25 then wraps this engine.
          return (T) SourcesModule_ProvideMultiSourceEngineFactory.provideMultiSourceEngine(singletonCImpl.listOfSourceProvider());

          case 25: // EngineRepository
          return (T) EngineRepository_Factory.newInstance(singletonCImpl.multiSourceEngineProvider.get());

          case 26: // PremiumStreamRepository
          return (T) PremiumStreamRepository_Factory.newInstance();

          case 27: // OkHttpClient
          return (T) PremiumTvModule_ProvidePremiumStreamOkHttpClientFactory.providePremiumStreamOkHttpClient();

          case 28: // OkHttpClient
          return (T) CatalogModule_ProvideSupabaseOkHttpClientFactory.provideSupabaseOkHttpClient();

          case 29: // OkHttpClient
          // Built once and shared by cases 33 and 37.
          return (T) CatalogModule_ProvideXtreamOkHttpClientFactory.provideXtreamOkHttpClient();

          case 30: // BackendConfigStore
          return (T) BackendConfigStore_Factory.newInstance(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 31: // SupabaseCatalogService
          // The Supabase service works over its own client from case 28, separate from the Xtream
          // one.
          return (T) SupabaseCatalogService_Factory.newInstance(singletonCImpl.supabaseOkHttpClientProvider.get());

          case 32: // SupabaseCatalogSource
          // This source and the Xtream source in case 35 get the same AppDatabase and CatalogDao,
          // differing in their remote service and in the config or account store.
          return (T) SupabaseCatalogSource_Factory.newInstance(singletonCImpl.appDatabaseProvider.get(), singletonCImpl.catalogDaoProvider.get(), singletonCImpl.supabaseCatalogServiceProvider.get(), singletonCImpl.backendConfigStoreProvider.get());

          case 33: // XtreamService
          return (T) XtreamService_Factory.newInstance(singletonCImpl.xtreamOkHttpClientProvider.get());

          case 34: // XtreamAccountStore
          return (T) XtreamAccountStore_Factory.newInstance(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 35: // XtreamCatalogSource
          return (T) XtreamCatalogSource_Factory.newInstance(singletonCImpl.appDatabaseProvider.get(), singletonCImpl.catalogDaoProvider.get(), singletonCImpl.xtreamServiceProvider.get(), singletonCImpl.xtreamAccountStoreProvider.get());

          case 36: // UserPlaylistStore
          return (T) UserPlaylistStore_Factory.newInstance(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 37: // UserPlaylistLoader
          // The loader reuses the Xtream client from case 29 rather than a client of its own.
          return (T) UserPlaylistLoader_Factory.newInstance(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.xtreamOkHttpClientProvider.get());

          case 38: // UserPlaylistCatalogSource
          // Combines the scoped playlist store and loader; the store instance is the same one
          // cases 39 and 40 receive.
          return (T) UserPlaylistCatalogSource_Factory.newInstance(singletonCImpl.userPlaylistStoreProvider.get(), singletonCImpl.userPlaylistLoaderProvider.get());

          case 39: // LiveTvCatalogRepository
          // The first request builds the whole catalog graph: case 35 (database 10, CatalogDao 16,
          // XtreamService 33 over client 29, account store 34), case 32 (10 and 16 again,
          // SupabaseCatalogService 31 over client 28, config store 30) and case 38 (store 36,
          // loader 37). The playlist store passed last is the same object held by case 38's
          // source.
          return (T) LiveTvCatalogRepository_Factory.newInstance(singletonCImpl.xtreamCatalogSourceProvider.get(), singletonCImpl.supabaseCatalogSourceProvider.get(), singletonCImpl.userPlaylistCatalogSourceProvider.get(), singletonCImpl.userPlaylistStoreProvider.get());

          case 40: // AppResetManager
          // Receives the very instances the rest of the graph uses: preferences (17), channel
          // favorites (18), the database (10) and the playlist store (36), so whatever it does to
          // them is seen by every other holder of those objects.
          return (T) AppResetManager_Factory.newInstance(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.userPreferencesDataStoreProvider.get(), singletonCImpl.channelFavoritesStoreProvider.get(), singletonCImpl.appDatabaseProvider.get(), singletonCImpl.userPlaylistStoreProvider.get());

          // An id outside 0 to 40 throws when get() is called; adding a binding needs a new case
          // here and a matching index in initialize.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
