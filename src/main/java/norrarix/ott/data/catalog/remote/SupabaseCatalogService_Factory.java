/*
 * Creates SupabaseCatalogService around an HttpClient obtained from clientProvider;
 * QualifierMetadata shows the client parameter carries a Named qualifier, so the graph supplies a
 * named client binding rather than an unqualified one.
 */
package norrarix.ott.data.catalog.remote;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.core.DaggerProvider;
import okhttp3.OkHttpClient;

@DaggerGenerated
@QualifierMetadata("javax.inject.Named")
@ScopeMetadata("javax.inject.Singleton")
public final class SupabaseCatalogService_Factory implements Factory<SupabaseCatalogService> {
  private final DaggerProvider clientProvider;

  public SupabaseCatalogService_Factory(DaggerProvider clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public SupabaseCatalogService get() {
    // A new service is built on each call; the cast throws ClassCastException if the provider
    // returns something other than HttpClient.
    return newInstance((OkHttpClient) clientProvider.get());
  }

  public static SupabaseCatalogService_Factory create(DaggerProvider clientProvider) {
    return new SupabaseCatalogService_Factory(clientProvider);
  }

  public static SupabaseCatalogService newInstance(OkHttpClient client) {
    return new SupabaseCatalogService(client);
  }
}
