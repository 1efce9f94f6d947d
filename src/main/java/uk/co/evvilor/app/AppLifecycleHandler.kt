package uk.co.evvilor.app

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.res.Configuration
import android.os.Bundle

/**
 * Turns activity-start and memory-trim callbacks into app-level launch, foreground and background
 * events. Register it for both callback kinds.
 */
class AppLifecycleHandler(private val lifeCycleDelegate: LifeCycleDelegate) :
    Application.ActivityLifecycleCallbacks,
    ComponentCallbacks2 {

    private var appInForeground = false
    private var started = false

    // ActivityLifecycle Callbacks, for when app is launched or backgrounded
    override fun onActivityPaused(activity: Activity) {
        // Not in use
    }
    override fun onActivityResumed(activity: Activity) {
        // Not in use
    }
    /**
     * The launch event fires only on the first activity start in the process. Foreground fires on
     * any start after a background, so the first start sends launch and then foreground.
     */
    override fun onActivityStarted(activity: Activity) {
        if (!started) {
            started = true
            lifeCycleDelegate.onAppLaunched()
        }
        if (!appInForeground) {
            appInForeground = true
            lifeCycleDelegate.onAppForegrounded()
        }
    }
    override fun onActivityDestroyed(activity: Activity) {
        // Not in use
    }
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        // Not in use
    }
    override fun onActivityStopped(activity: Activity) {
        // Not in use
    }
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Not in use
    }

    // ComponentCallbacks2
    override fun onConfigurationChanged(newConfig: Configuration) {
        // Not in use
    }
    override fun onLowMemory() {
        // Not in use
    }
    override fun onTrimMemory(memLevel: Int) {
        // UI_HIDDEN is taken as the point where all app UI has left the screen.
        if (memLevel == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            appInForeground = false
            lifeCycleDelegate.onAppBackgrounded()
        }
    }
}
