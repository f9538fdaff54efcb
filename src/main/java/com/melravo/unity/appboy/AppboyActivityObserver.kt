/*
 * Forwards each lifecycle callback it receives through IActivityObserver to one
 * AppboyUnityActivityWrapper, which is created with the observer and shared by all of its
 * callbacks, so the wrapper sees onCreate, onStart, onResume, onPause, onStop and new intents for
 * the same activity.
 */
package com.melravo.unity.appboy

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.appboy.unity.AppboyUnityActivityWrapper
import com.melravo.unity.plugincomposition.IActivityObserver

class AppboyActivityObserver : IActivityObserver {

    private val appboyUnityActivityWrapper = AppboyUnityActivityWrapper()

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        appboyUnityActivityWrapper.onCreateCalled(activity)
    }

    override fun onStart(activity: Activity) {
        appboyUnityActivityWrapper.onStartCalled(activity)
    }

    override fun onResume(activity: Activity) {
        appboyUnityActivityWrapper.onResumeCalled(activity)
    }

    override fun onPause(activity: Activity) {
        appboyUnityActivityWrapper.onPauseCalled(activity)
    }

    override fun onStop(activity: Activity) {
        appboyUnityActivityWrapper.onStopCalled(activity)
    }

    override fun onNewIntent(activity: Activity, intent: Intent) {
        // The wrapper takes the intent first and the activity second, the reverse of this
        // callback's parameter order.
        appboyUnityActivityWrapper.onNewIntentCalled(intent, activity)
    }
}
