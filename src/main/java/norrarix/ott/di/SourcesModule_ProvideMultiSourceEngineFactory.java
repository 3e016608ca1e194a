/*
 * Builds the MultiSourceEngine binding from the SourceProvider list supplied by the injected
 * provider, leaving construction to SourcesModule. The list is fetched again on every get() call
 * because the factory keeps only the provider.
 */
package norrarix.ott.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.util.List;

import norrarix.ott.data.remote.sources.MultiSourceEngine;

import app.core.DaggerProvider;
import app.core.SourceProvider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class SourcesModule_ProvideMultiSourceEngineFactory implements Factory<MultiSourceEngine> {
  private final DaggerProvider providersProvider;

  public SourcesModule_ProvideMultiSourceEngineFactory(
      DaggerProvider providersProvider) {
    this.providersProvider = providersProvider;
  }

  @Override
  public MultiSourceEngine get() {
    // The raw cast to List is unchecked, so the element types are not verified at this point.
    return provideMultiSourceEngine((List) providersProvider.get());
  }

  public static SourcesModule_ProvideMultiSourceEngineFactory create(
      DaggerProvider providersProvider) {
    return new SourcesModule_ProvideMultiSourceEngineFactory(providersProvider);
  }

  public static MultiSourceEngine provideMultiSourceEngine(List<SourceProvider> providers) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(SourcesModule.INSTANCE.provideMultiSourceEngine(providers));
  }
}
