/*
 * Creates SearchHistoryDataStore instances for Dagger by pulling a Context from the provider on
 * each get and routing it through the static newInstance, which can also be called directly with
 * any Context.
 */
package norrarix.ott.data.datastore;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import dagger.internal.Provider;

@DaggerGenerated
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@ScopeMetadata("javax.inject.Singleton")
public final class SearchHistoryDataStore_Factory implements Factory<SearchHistoryDataStore> {
  private final Provider contextProvider;

  public SearchHistoryDataStore_Factory(Provider contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SearchHistoryDataStore get() {
    return newInstance((Context) contextProvider.get());
  }

  /**
   * Only wraps the provider, so no Context is requested until get runs.
   */
  public static SearchHistoryDataStore_Factory create(Provider contextProvider) {
    return new SearchHistoryDataStore_Factory(contextProvider);
  }

  public static SearchHistoryDataStore newInstance(Context context) {
    return new SearchHistoryDataStore(context);
  }
}
