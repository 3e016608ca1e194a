/*
 * Hilt entry point installed in the service component; its one method lets that component inject
 * dependencies into a DownloadService instance.
 */
package norrarix.ott.data.download;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = DownloadService.class
)
@GeneratedEntryPoint
@InstallIn(ServiceComponent.class)
public interface DownloadService_GeneratedInjector {
  void injectDownloadService(DownloadService downloadService);
}
