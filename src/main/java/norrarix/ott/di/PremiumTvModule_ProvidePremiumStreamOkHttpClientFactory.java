/*
 * Supplies the OkHttpClient bound under the PremiumStreamClient qualifier; it has no dependencies,
 * so get() simply delegates to PremiumTvModule's provider method.
 */
package norrarix.ott.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import okhttp3.OkHttpClient;
import app.core.PremiumStreamClientHolder;

@DaggerGenerated
@QualifierMetadata("norrarix.ott.di.PremiumStreamClient")
@ScopeMetadata("javax.inject.Singleton")
public final class PremiumTvModule_ProvidePremiumStreamOkHttpClientFactory implements Factory<OkHttpClient> {
  @Override
  public OkHttpClient get() {
    return providePremiumStreamOkHttpClient();
  }

  public static PremiumTvModule_ProvidePremiumStreamOkHttpClientFactory create() {
    // No new factory is built here: the instance stored in PremiumStreamClientHolder's static
    // field is returned, so every caller shares that object.
    return PremiumStreamClientHolder.premiumStreamClientFactory;
  }

  public static OkHttpClient providePremiumStreamOkHttpClient() {
    return Preconditions.checkNotNullFromProvides(PremiumTvModule.INSTANCE.providePremiumStreamOkHttpClient());
  }
}
