/*
 * Builds BackendConfigStore from a Context taken from contextProvider; the QualifierMetadata entry
 * marks that Context as the application context rather than an activity one.
 */
package norrarix.ott.data.catalog.config;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.core.DaggerProvider;

@DaggerGenerated
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@ScopeMetadata("javax.inject.Singleton")
public final class BackendConfigStore_Factory implements Factory<BackendConfigStore> {
  private final DaggerProvider contextProvider;

  public BackendConfigStore_Factory(DaggerProvider contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public BackendConfigStore get() {
    // No caching happens here: each call constructs another store around the provided Context, and
    // the cast throws ClassCastException if the provider yields anything else.
    return newInstance((Context) contextProvider.get());
  }

  public static BackendConfigStore_Factory create(DaggerProvider contextProvider) {
    return new BackendConfigStore_Factory(contextProvider);
  }

  public static BackendConfigStore newInstance(Context context) {
    return new BackendConfigStore(context);
  }
}
