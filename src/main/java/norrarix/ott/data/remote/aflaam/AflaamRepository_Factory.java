/*
 * Builds AflaamRepository objects for Dagger; create and the constructor only store the AflaamApi
 * provider, and nothing is fetched until get runs.
 */
package norrarix.ott.data.remote.aflaam;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class AflaamRepository_Factory implements Factory<AflaamRepository> {
  private final Provider<AflaamApi> apiProvider;

  public AflaamRepository_Factory(Provider<AflaamApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public AflaamRepository get() {
    // Each call asks the provider again and constructs a fresh repository; this factory holds no
    // instance of its own.
    return newInstance(apiProvider.get());
  }

  public static AflaamRepository_Factory create(Provider<AflaamApi> apiProvider) {
    return new AflaamRepository_Factory(apiProvider);
  }

  public static AflaamRepository newInstance(AflaamApi api) {
    return new AflaamRepository(api);
  }
}
