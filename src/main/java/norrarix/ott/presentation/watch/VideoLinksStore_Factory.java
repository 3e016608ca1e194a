/*
 * Dagger factory for a store with no dependencies. create() returns one shared factory from a
 * holder. get() and newInstance() build a fresh store on every call, so any sharing depends on the
 * surrounding scope.
 */
package norrarix.ott.presentation.watch;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.core.VideoLinksStoreFactoryHolder;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class VideoLinksStore_Factory implements Factory<VideoLinksStore> {
  @Override
  public VideoLinksStore get() {
    return newInstance();
  }

  public static VideoLinksStore_Factory create() {
    return VideoLinksStoreFactoryHolder.INSTANCE;
  }

  public static VideoLinksStore newInstance() {
    return new VideoLinksStore();
  }
}
