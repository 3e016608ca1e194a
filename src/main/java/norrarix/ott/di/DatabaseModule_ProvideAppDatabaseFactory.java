/*
 * Creates the AppDatabase from a Context: get() resolves the context from the wrapped provider and
 * passes it to DatabaseModule.INSTANCE.provideAppDatabase, whose result is checked for null. The
 * qualifier metadata records the ApplicationContext qualifier used in this binding.
 */
package norrarix.ott.di;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import norrarix.ott.data.local.database.AppDatabase;

import dagger.internal.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class DatabaseModule_ProvideAppDatabaseFactory implements Factory<AppDatabase> {
  private final Provider contextProvider;

  public DatabaseModule_ProvideAppDatabaseFactory(Provider contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppDatabase get() {
    // The context is resolved at each call, and a provider that yields a value other than a
    // Context fails at this cast.
    return provideAppDatabase((Context) contextProvider.get());
  }

  public static DatabaseModule_ProvideAppDatabaseFactory create(Provider contextProvider) {
    return new DatabaseModule_ProvideAppDatabaseFactory(contextProvider);
  }

  public static AppDatabase provideAppDatabase(Context context) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideAppDatabase(context));
  }
}
