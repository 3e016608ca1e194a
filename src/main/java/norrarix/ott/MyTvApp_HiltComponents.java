/*
 * Declares one abstract component class per Hilt scope: singleton, activity-retained, activity,
 * view model, fragment and service. Each class implements the entry-point interfaces installed in
 * its component, so Hilt's runtime can cast the component to them. SingletonC is the root of the
 * hierarchy. Child components are created through the nested Builder interfaces, which extend
 * Hilt's builder types so the component managers can build them.
 */
package norrarix.ott;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;
import javax.inject.Singleton;

import norrarix.ott.data.download.DownloadService_GeneratedInjector;

/**
 * The component types of the app: each names the entry points Hilt's runtime casts it to.
 * DaggerMyTvApp_HiltComponents_SingletonC holds their implementations.
 */
public final class MyTvApp_HiltComponents {
  /**
   * The private constructor stops the holder class from being instantiated; only its nested types
   * matter.
   */
  private MyTvApp_HiltComponents() {
  }

  /**
   * App-wide component: it injects the application and supplies the builders for retained and
   * service components. Singleton scope binds scoped objects to its single instance.
   */
  @Singleton
  public abstract static class SingletonC implements MyTvApp_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  /**
   * Component that survives an activity's configuration changes; it hands out the activity
   * component builder and the retained lifecycle.
   */
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    /**
     * Used by the retained component manager to create this component.
     */
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Per-activity component: it injects MainActivity and provides the default view model factories
   * and the fragment component builder.
   */
  @ActivityScoped
  public abstract static class ActivityC implements MainActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * View model component; through its entry point it exposes Hilt's view model factories.
   */
  @ViewModelScoped
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Per-fragment component; it provides the default view model factories for fragments.
   */
  @FragmentScoped
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      GeneratedComponent {
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Per-service component; it carries the download service's injector, so that service is injected
   * from here.
   */
  @ServiceScoped
  public abstract static class ServiceC implements DownloadService_GeneratedInjector,
      ServiceComponent,
      GeneratedComponent {
    /**
     * Used by ServiceComponentManager to create this component.
     */
    interface Builder extends ServiceComponentBuilder {
    }
  }
}
