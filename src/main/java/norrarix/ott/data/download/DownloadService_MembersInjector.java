/*
 * Fills the dao field of a DownloadService that already exists: injectMembers takes a DownloadDao
 * from the provider and hands it to injectDao, which writes it straight into the instance.
 */
package norrarix.ott.data.download;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import norrarix.ott.data.local.dao.DownloadDao;

import dagger.internal.Provider;

@DaggerGenerated
@QualifierMetadata
public final class DownloadService_MembersInjector implements MembersInjector<DownloadService> {
  /**
   * Source of the DownloadDao set on each injected service, fetched once per injectMembers call.
   */
  private final Provider daoProvider;

  public DownloadService_MembersInjector(Provider daoProvider) {
    this.daoProvider = daoProvider;
  }

  public static MembersInjector<DownloadService> create(Provider daoProvider) {
    return new DownloadService_MembersInjector(daoProvider);
  }

  @Override
  public void injectMembers(DownloadService instance) {
    injectDao(instance, (DownloadDao) daoProvider.get());
  }

  @InjectedFieldSignature("norrarix.ott.data.download.DownloadService.dao")
  public static void injectDao(DownloadService instance, DownloadDao dao) {
    // Direct field write, so the field must be visible from this package, and any value already
    // there is overwritten.
    instance.dao = dao;
  }
}
