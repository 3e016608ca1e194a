/*
 * Creates UserPlaylistLoader from a Context and an HttpClient, each drawn from its own provider.
 * QualifierMetadata lists two qualifiers, the application-context one and Named, which match the
 * Context and the base client parameters respectively.
 */
package norrarix.ott.data.catalog.user;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.core.DaggerProvider;
import okhttp3.OkHttpClient;

@DaggerGenerated
@QualifierMetadata({
    "dagger.hilt.android.qualifiers.ApplicationContext",
    "javax.inject.Named"
})
@ScopeMetadata("javax.inject.Singleton")
public final class UserPlaylistLoader_Factory implements Factory<UserPlaylistLoader> {
  private final DaggerProvider contextProvider;

  // Holds the Named-qualified client, so it resolves to a named HttpClient binding rather than an
  // unqualified one.
  private final DaggerProvider baseClientProvider;

  public UserPlaylistLoader_Factory(DaggerProvider contextProvider,
      DaggerProvider baseClientProvider) {
    this.contextProvider = contextProvider;
    this.baseClientProvider = baseClientProvider;
  }

  @Override
  public UserPlaylistLoader get() {
    // The Context is resolved before the client, and each call yields a new loader.
    return newInstance((Context) contextProvider.get(), (OkHttpClient) baseClientProvider.get());
  }

  public static UserPlaylistLoader_Factory create(DaggerProvider contextProvider,
      DaggerProvider baseClientProvider) {
    return new UserPlaylistLoader_Factory(contextProvider, baseClientProvider);
  }

  public static UserPlaylistLoader newInstance(Context context, OkHttpClient baseClient) {
    return new UserPlaylistLoader(context, baseClient);
  }
}
