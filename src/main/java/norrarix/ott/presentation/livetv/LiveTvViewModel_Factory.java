/*
 * Builds LiveTvViewModel from six providers: an application Context, stores for channel favorites
 * and live TV order, a premium stream repository, a catalog repository and an HttpClient. get()
 * reads each provider once, casts each value to its parameter type and passes all six, in
 * declaration order, to newInstance, which calls the constructor. create wires the providers at
 * graph setup, and newInstance allows direct construction with ready objects.
 */
package norrarix.ott.presentation.livetv;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import norrarix.ott.data.catalog.LiveTvCatalogRepository;
import norrarix.ott.data.datastore.ChannelFavoritesStore;
import norrarix.ott.data.datastore.LiveTvOrderStore;
import norrarix.ott.data.remote.premiumtv.PremiumStreamRepository;

import okhttp3.OkHttpClient;
import app.core.DaggerProvider;

/**
 * Lists the qualifiers on this factory's inputs, namely Hilt's application-context qualifier and
 * the app's PremiumStreamClient qualifier.
 */
@QualifierMetadata({
    "dagger.hilt.android.qualifiers.ApplicationContext",
    "norrarix.ott.di.PremiumStreamClient"
})
@DaggerGenerated
@ScopeMetadata
public final class LiveTvViewModel_Factory implements Factory<LiveTvViewModel> {
  // Its value is cast to android.content.Context in get(), so a provider returning another type
  // throws ClassCastException there.
  private final DaggerProvider contextProvider;

  private final DaggerProvider channelFavoritesStoreProvider;

  private final DaggerProvider liveTvOrderStoreProvider;

  private final DaggerProvider premiumStreamRepositoryProvider;

  private final DaggerProvider catalogRepositoryProvider;

  // Its value is cast to app.core.HttpClient in get(), and a provider that returns another type
  // throws ClassCastException there.
  private final DaggerProvider premiumOkHttpClientProvider;

  public LiveTvViewModel_Factory(DaggerProvider contextProvider,
      DaggerProvider channelFavoritesStoreProvider, DaggerProvider liveTvOrderStoreProvider,
      DaggerProvider premiumStreamRepositoryProvider, DaggerProvider catalogRepositoryProvider,
      DaggerProvider premiumOkHttpClientProvider) {
    this.contextProvider = contextProvider;
    this.channelFavoritesStoreProvider = channelFavoritesStoreProvider;
    this.liveTvOrderStoreProvider = liveTvOrderStoreProvider;
    this.premiumStreamRepositoryProvider = premiumStreamRepositoryProvider;
    this.catalogRepositoryProvider = catalogRepositoryProvider;
    this.premiumOkHttpClientProvider = premiumOkHttpClientProvider;
  }

  @Override
  public LiveTvViewModel get() {
    // Each provider is read once per call and nothing is cached, so every call yields a new
    // LiveTvViewModel. The six casts must match the bound types, and the positional order must
    // match the constructor.
    return newInstance((Context) contextProvider.get(), (ChannelFavoritesStore) channelFavoritesStoreProvider.get(), (LiveTvOrderStore) liveTvOrderStoreProvider.get(), (PremiumStreamRepository) premiumStreamRepositoryProvider.get(), (LiveTvCatalogRepository) catalogRepositoryProvider.get(), (OkHttpClient) premiumOkHttpClientProvider.get());
  }

  public static LiveTvViewModel_Factory create(DaggerProvider contextProvider,
      DaggerProvider channelFavoritesStoreProvider, DaggerProvider liveTvOrderStoreProvider,
      DaggerProvider premiumStreamRepositoryProvider, DaggerProvider catalogRepositoryProvider,
      DaggerProvider premiumOkHttpClientProvider) {
    return new LiveTvViewModel_Factory(contextProvider, channelFavoritesStoreProvider, liveTvOrderStoreProvider, premiumStreamRepositoryProvider, catalogRepositoryProvider, premiumOkHttpClientProvider);
  }

  // Static path that skips the providers entirely, so callers must pass the arguments in this
  // order, with the context first and the client last.
  public static LiveTvViewModel newInstance(Context context,
      ChannelFavoritesStore channelFavoritesStore, LiveTvOrderStore liveTvOrderStore,
      PremiumStreamRepository premiumStreamRepository,
      LiveTvCatalogRepository catalogRepository, OkHttpClient premiumOkHttpClient) {
    return new LiveTvViewModel(context, channelFavoritesStore, liveTvOrderStore, premiumStreamRepository, catalogRepository, premiumOkHttpClient);
  }
}
