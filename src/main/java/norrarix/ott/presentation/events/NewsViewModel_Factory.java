/*
 * Creates NewsViewModel, which needs no dependencies. get() delegates to newInstance, which calls
 * the no-argument constructor and so yields a new view model on each call.
 */
package norrarix.ott.presentation.events;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@QualifierMetadata
@DaggerGenerated
@ScopeMetadata
public final class NewsViewModel_Factory implements Factory<NewsViewModel> {
  @Override
  public NewsViewModel get() {
    return newInstance();
  }

  public static NewsViewModel_Factory create() {
    return InstanceHolder.instance();
  }

  public static NewsViewModel newInstance() {
    return new NewsViewModel();
  }

  /**
   * Lazy holder that builds the single factory when instance() first loads this class, and the JVM
   * makes that initialization thread-safe.
   */
  public static final class InstanceHolder {
    private static final NewsViewModel_Factory INSTANCE = new NewsViewModel_Factory();

    public static NewsViewModel_Factory instance() {
      return INSTANCE;
    }

    private InstanceHolder() {}
  }
}
