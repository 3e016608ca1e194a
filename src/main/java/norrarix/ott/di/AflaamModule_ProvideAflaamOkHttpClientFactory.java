/*
 * Supplies the OkHttpClient binding, which has no dependencies: get and the static provide method
 * both delegate to AflaamModule.INSTANCE and reject a null result.
 */
package norrarix.ott.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import okhttp3.OkHttpClient;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class AflaamModule_ProvideAflaamOkHttpClientFactory implements Factory<OkHttpClient> {
  @Override
  public OkHttpClient get() {
    return provideAflaamOkHttpClient();
  }

  public static AflaamModule_ProvideAflaamOkHttpClientFactory create() {
    // With no dependencies there is nothing to store, so every call returns the same shared
    // factory.
    return InstanceHolder.INSTANCE;
  }

  public static OkHttpClient provideAflaamOkHttpClient() {
    return Preconditions.checkNotNullFromProvides(AflaamModule.INSTANCE.provideAflaamOkHttpClient());
  }

  /**
   * The JVM initializes this holder, and so builds INSTANCE, only on the first create call.
   */
  private static final class InstanceHolder {
    private static final AflaamModule_ProvideAflaamOkHttpClientFactory INSTANCE = new AflaamModule_ProvideAflaamOkHttpClientFactory();
  }
}
