package norrarix.ott

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.core.AppContextHolder
import dagger.hilt.android.HiltAndroidApp
import norrarix.ott.security.AppSecurity
import java.lang.ref.WeakReference

/**
 * The application. Before anything else starts it fills the context holders the app reads
 * ([AppContextHolder.instance] for resources and preferences) and keeps [AppContextHolder.appContextRef]
 * on the activity in front, which the WebView-backed sources attach their off-screen views to.
 */
@HiltAndroidApp
class MyTvApp : Hilt_MyTvApp() {

    override fun onCreate() {
        AppContextHolder.instance = this
        AppContextHolder.appContext = this
        super.onCreate()
        registerActivityLifecycleCallbacks(CurrentActivityTracker)
        // The start-up threat scan runs processes and file checks, so it stays off the main thread.
        Thread { AppSecurity.scanForThreats(this) }.start()
    }

    private object CurrentActivityTracker : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            AppContextHolder.appContextRef = WeakReference(activity)
        }

        override fun onActivityResumed(activity: Activity) {
            AppContextHolder.appContextRef = WeakReference(activity)
        }

        override fun onActivityDestroyed(activity: Activity) {
            // Only the activity that is still recorded is forgotten; a newer one stays.
            if (AppContextHolder.appContextRef?.get() === activity) {
                AppContextHolder.appContextRef = null
            }
        }

        override fun onActivityStarted(activity: Activity) {}

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivityStopped(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }
}
