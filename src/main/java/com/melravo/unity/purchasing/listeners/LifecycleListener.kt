package com.melravo.unity.purchasing.listeners

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Calls onAppResumed each time an activity of the app resumes. It registers itself with the
 * application and never calls back from its constructor.
 */
class LifecycleListener(app: Application, private val onAppResumed: () -> Unit) : Application.ActivityLifecycleCallbacks {

    init {
        app.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityResumed(activity: Activity) = onAppResumed()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
