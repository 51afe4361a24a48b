/*
 * Whether one of the app's activities is started (the app is in the foreground), counted from the
 * activity lifecycle callbacks of the application that registers it.
 */
package app.dispatch

import android.app.Activity
import android.app.Application
import android.os.Bundle
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class AppLifecycle(application: Application) : Application.ActivityLifecycleCallbacks {
    private var started = 0
    private val foreground = MutableStateFlow(false)

    val appInForeground: StateFlow<Boolean> get() = foreground

    /** [appInForeground] under the name the local runtime's watchdog reads. */
    val isForeground: StateFlow<Boolean> get() = foreground

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityStarted(activity: Activity) {
        foreground.value = ++started > 0
    }

    override fun onActivityStopped(activity: Activity) {
        started = (started - 1).coerceAtLeast(0)
        foreground.value = started > 0
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityResumed(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
}
