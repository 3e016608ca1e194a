/*
 * Supplies the OkHttpClient returned by CatalogModule.INSTANCE.provideSupabaseOkHttpClient; with
 * no inputs, the factory holds no state and get() simply delegates.
 */
package norrarix.ott.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import okhttp3.OkHttpClient;
import app.core.SupabaseOkHttpClientHolder;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class CatalogModule_ProvideSupabaseOkHttpClientFactory implements Factory<OkHttpClient> {
  @Override
  public OkHttpClient get() {
    return provideSupabaseOkHttpClient();
  }

  public static CatalogModule_ProvideSupabaseOkHttpClientFactory create() {
    return SupabaseOkHttpClientHolder.INSTANCE;
  }

  public static OkHttpClient provideSupabaseOkHttpClient() {
    // A null result from the module method stops here with a NullPointerException, since the
    // binding may not be null.
    return Preconditions.checkNotNullFromProvides(CatalogModule.INSTANCE.provideSupabaseOkHttpClient());
  }
}
