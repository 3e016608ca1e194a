/*
 * Creates XtreamService around a Named-qualified HttpClient from clientProvider, as recorded in
 * QualifierMetadata, so the graph matches a named client binding.
 */
package norrarix.ott.data.catalog.xtream;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.core.DaggerProvider;
import okhttp3.OkHttpClient;

@DaggerGenerated
@QualifierMetadata("javax.inject.Named")
@ScopeMetadata("javax.inject.Singleton")
public final class XtreamService_Factory implements Factory<XtreamService> {
  private final DaggerProvider clientProvider;

  public XtreamService_Factory(DaggerProvider clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public XtreamService get() {
    // Nothing is cached here: every call wraps the provided client in a new service.
    return newInstance((OkHttpClient) clientProvider.get());
  }

  public static XtreamService_Factory create(DaggerProvider clientProvider) {
    return new XtreamService_Factory(clientProvider);
  }

  public static XtreamService newInstance(OkHttpClient client) {
    return new XtreamService(client);
  }
}
