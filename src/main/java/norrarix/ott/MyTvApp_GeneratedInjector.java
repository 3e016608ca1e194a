/*
 * Hilt entry point in the singleton component: calling injectMyTvApp on that component fills the
 * application's injected members.
 */
package norrarix.ott;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = MyTvApp.class
)
@GeneratedEntryPoint
@InstallIn(SingletonComponent.class)
public interface MyTvApp_GeneratedInjector {
  void injectMyTvApp(MyTvApp myTvApp);
}
