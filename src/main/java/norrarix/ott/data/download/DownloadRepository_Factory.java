/*
 * Assembles DownloadRepository objects from two Dagger providers, one for the application Context
 * and one for the DownloadDao; get resolves both and passes them to newInstance, which calls the
 * two-argument constructor.
 */
package norrarix.ott.data.download;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import norrarix.ott.data.local.dao.DownloadDao;

import dagger.internal.Provider;

@DaggerGenerated
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@ScopeMetadata("javax.inject.Singleton")
public final class DownloadRepository_Factory implements Factory<DownloadRepository> {
  private final Provider contextProvider;

  /**
   * Second dependency, whose result get casts to DownloadDao.
   */
  private final Provider daoProvider;

  public DownloadRepository_Factory(Provider contextProvider,
      Provider daoProvider) {
    this.contextProvider = contextProvider;
    this.daoProvider = daoProvider;
  }

  @Override
  public DownloadRepository get() {
    // Java evaluates arguments left to right, so the Context is fetched and cast before the DAO,
    // and a failed cast on either stops construction with ClassCastException.
    return newInstance((Context) contextProvider.get(), (DownloadDao) daoProvider.get());
  }

  public static DownloadRepository_Factory create(Provider contextProvider,
      Provider daoProvider) {
    return new DownloadRepository_Factory(contextProvider, daoProvider);
  }

  public static DownloadRepository newInstance(Context context, DownloadDao dao) {
    return new DownloadRepository(context, dao);
  }
}
