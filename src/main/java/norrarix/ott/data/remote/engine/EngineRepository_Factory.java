/*
 * Dagger factory that builds EngineRepository around a MultiSourceEngine: get pulls the engine
 * from the provider and passes it through newInstance to the constructor, with no qualifier
 * involved.
 */
package norrarix.ott.data.remote.engine;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import norrarix.ott.data.remote.sources.MultiSourceEngine;

import dagger.internal.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class EngineRepository_Factory implements Factory<EngineRepository> {
  /**
   * Provider whose result get casts to MultiSourceEngine.
   */
  private final Provider multiSourceEngineProvider;

  public EngineRepository_Factory(Provider multiSourceEngineProvider) {
    this.multiSourceEngineProvider = multiSourceEngineProvider;
  }

  @Override
  public EngineRepository get() {
    // Each call yields a new repository, because the factory holds no built instance.
    return newInstance(((MultiSourceEngine) multiSourceEngineProvider.get()));
  }

  public static EngineRepository_Factory create(
      Provider multiSourceEngineProvider) {
    return new EngineRepository_Factory(multiSourceEngineProvider);
  }

  public static EngineRepository newInstance(MultiSourceEngine multiSourceEngine) {
    return new EngineRepository(multiSourceEngine);
  }
}
