/*
 * Builds XtreamAccountStore around the application Context supplied by contextProvider, as the
 * QualifierMetadata entry records; the factory holds only that provider.
 */
package norrarix.ott.data.catalog.xtream;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.core.DaggerProvider;

@DaggerGenerated
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@ScopeMetadata("javax.inject.Singleton")
public final class XtreamAccountStore_Factory implements Factory<XtreamAccountStore> {
  private final DaggerProvider contextProvider;

  public XtreamAccountStore_Factory(DaggerProvider contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public XtreamAccountStore get() {
    // Returns a new account store on each call; the cast throws ClassCastException if the provider
    // yields something other than Context.
    return newInstance((Context) contextProvider.get());
  }

  public static XtreamAccountStore_Factory create(DaggerProvider contextProvider) {
    return new XtreamAccountStore_Factory(contextProvider);
  }

  public static XtreamAccountStore newInstance(Context context) {
    return new XtreamAccountStore(context);
  }
}
