/*
 * Assembles the SourceProvider list from three injected inputs: the application Context, a Named
 * OkHttpClient and the TmdbApiService. get() resolves each provider and passes the values to
 * SourcesModule, whose result must be non-null. The two qualifiers recorded on the class belong to
 * the context and client inputs.
 */
package norrarix.ott.di;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.util.List;

import norrarix.ott.data.remote.api.TmdbApiService;

import app.core.DaggerProvider;
import okhttp3.OkHttpClient;
import app.core.SourceProvider;

@DaggerGenerated
@QualifierMetadata({
    "dagger.hilt.android.qualifiers.ApplicationContext",
    "javax.inject.Named"
})
@ScopeMetadata("javax.inject.Singleton")
public final class SourcesModule_ProvideStreamProvidersFactory implements Factory<List<SourceProvider>> {
  // Field order matches the parameter order of provideStreamProviders; each field is an untyped
  // provider whose value is cast in get().
  private final DaggerProvider contextProvider;

  private final DaggerProvider clientProvider;

  private final DaggerProvider tmdbApiProvider;

  public SourcesModule_ProvideStreamProvidersFactory(DaggerProvider contextProvider,
      DaggerProvider clientProvider, DaggerProvider tmdbApiProvider) {
    this.contextProvider = contextProvider;
    this.clientProvider = clientProvider;
    this.tmdbApiProvider = tmdbApiProvider;
  }

  @Override
  public List<SourceProvider> get() {
    // Arguments are evaluated left to right, so the context provider is queried first, then the
    // client, then the TMDB service; a provider returning the wrong type throws ClassCastException
    // at its cast.
    return provideStreamProviders((Context) contextProvider.get(), (OkHttpClient) clientProvider.get(), (TmdbApiService) tmdbApiProvider.get());
  }

  public static SourcesModule_ProvideStreamProvidersFactory create(
      DaggerProvider contextProvider, DaggerProvider clientProvider,
      DaggerProvider tmdbApiProvider) {
    return new SourcesModule_ProvideStreamProvidersFactory(contextProvider, clientProvider, tmdbApiProvider);
  }

  public static List<SourceProvider> provideStreamProviders(Context context, OkHttpClient client,
      TmdbApiService tmdbApi) {
    // A null list from the module is rejected with NullPointerException; an empty list passes
    // through unchanged.
    return Preconditions.checkNotNullFromProvides(SourcesModule.INSTANCE.provideStreamProviders(context, client, tmdbApi));
  }
}
