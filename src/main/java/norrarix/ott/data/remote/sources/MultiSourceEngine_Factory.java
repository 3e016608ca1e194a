/*
 * Builds a MultiSourceEngine from a list of SourceProvider objects: get() pulls the list from the
 * wrapped provider and passes it to newInstance, which calls the constructor, while create()
 * stores the provider for later calls.
 */
package norrarix.ott.data.remote.sources;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.util.List;

import app.core.SourceProvider;
import dagger.internal.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class MultiSourceEngine_Factory implements Factory<MultiSourceEngine> {
  private final Provider providersProvider;

  public MultiSourceEngine_Factory(Provider providersProvider) {
    this.providersProvider = providersProvider;
  }

  @Override
  public MultiSourceEngine get() {
    // The cast to a raw List checks no element types, so an element of the wrong type shows up
    // only later, inside the engine.
    return newInstance((List) providersProvider.get());
  }

  public static MultiSourceEngine_Factory create(Provider providersProvider) {
    return new MultiSourceEngine_Factory(providersProvider);
  }

  public static MultiSourceEngine newInstance(List<? extends SourceProvider> providers) {
    return new MultiSourceEngine(providers);
  }
}
