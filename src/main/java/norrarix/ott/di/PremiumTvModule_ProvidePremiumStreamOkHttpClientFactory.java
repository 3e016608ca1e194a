package norrarix.ott.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.core.HttpClient;
import core.PremiumStreamClientHolder;

/**
 * This factory has no state, so create() hands out the one shared instance from the holder rather
 * than building a new one.
 */
@DaggerGenerated
@QualifierMetadata("norrarix.ott.di.PremiumStreamClient")
@ScopeMetadata("javax.inject.Singleton")
public final class PremiumTvModule_ProvidePremiumStreamOkHttpClientFactory implements Factory<HttpClient> {
  @Override
  public HttpClient get() {
    return providePremiumStreamOkHttpClient();
  }

  public static PremiumTvModule_ProvidePremiumStreamOkHttpClientFactory create() {
    return PremiumStreamClientHolder.premiumStreamClientFactory;
  }

  public static HttpClient providePremiumStreamOkHttpClient() {
    // A null client from the module throws NullPointerException here.
    return Preconditions.checkNotNullFromProvides(PremiumTvModule.INSTANCE.providePremiumStreamOkHttpClient());
  }
}
