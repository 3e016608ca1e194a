/*
 * Supplies the OkHttpClient returned by CatalogModule.INSTANCE.provideXtreamOkHttpClient; create()
 * hands back a shared holder instance and get() delegates to the static provider method.
 */
package norrarix.ott.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import okhttp3.OkHttpClient;
import app.core.XtreamOkHttpClientHolder;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class CatalogModule_ProvideXtreamOkHttpClientFactory implements Factory<OkHttpClient> {
  @Override
  public OkHttpClient get() {
    return provideXtreamOkHttpClient();
  }

  public static CatalogModule_ProvideXtreamOkHttpClientFactory create() {
    return XtreamOkHttpClientHolder.INSTANCE;
  }

  public static OkHttpClient provideXtreamOkHttpClient() {
    // Each call reaches the module again, so whether clients are shared depends on the module and
    // on the singleton scope recorded above.
    return Preconditions.checkNotNullFromProvides(CatalogModule.INSTANCE.provideXtreamOkHttpClient());
  }
}
