/*
 * Dagger factory for UserPreferencesDataStore: the provider passed to create or to the constructor
 * is stored, and each get turns its Context into a new store through newInstance.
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
public final class UserPreferencesDataStore_Factory implements Factory<UserPreferencesDataStore> {
  /**
   * Untyped provider, so the Context cast in get is the only check on what it returns.
   */
  private final Provider contextProvider;

  public UserPreferencesDataStore_Factory(Provider contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public UserPreferencesDataStore get() {
    return newInstance((Context) contextProvider.get());
  }

  public static UserPreferencesDataStore_Factory create(Provider contextProvider) {
    return new UserPreferencesDataStore_Factory(contextProvider);
  }

  /**
   * Plain constructor call that adds no checks on the Context it is given.
   */
  public static UserPreferencesDataStore newInstance(Context context) {
    return new UserPreferencesDataStore(context);
  }
}
