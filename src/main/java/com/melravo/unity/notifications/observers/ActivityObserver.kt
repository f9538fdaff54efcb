/*
 * Reacts to the host activity's lifecycle. On create, and on every new intent, it looks in the
 * intent for a serialized map under the package name plus ".DataPayload" and hands that map to the
 * wrapper's open-notification callback. On create it also makes sure the notification channel
 * exists. Resume and pause report the foreground state to the presentation manager, which reads it
 * when deciding whether to show incoming pushes.
 */
package com.melravo.unity.notifications.observers

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log

import com.melravo.unity.notifications.MelravoNotificationsUnityWrapper
import com.melravo.unity.notifications.presentation.MelravoNotificationsPresentationManager
import com.melravo.unity.notifications.utils.NotificationsConstants.TAG
import com.melravo.unity.notifications.utils.NotificationsData
import com.melravo.unity.plugincomposition.IActivityObserver

import java.util.HashMap

internal class ActivityObserver : IActivityObserver {
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        onActivityIntent(activity)
        val config = NotificationsData.getNotificationConfig(activity)
        MelravoNotificationsPresentationManager.createNotificationChannel(activity, config)
    }

    override fun onStart(activity: Activity) {}
    override fun onStop(activity: Activity) {}
    override fun onResume(activity: Activity) {
        MelravoNotificationsPresentationManager.handleAppStateChanged(true)
    }

    override fun onPause(activity: Activity) {
        MelravoNotificationsPresentationManager.handleAppStateChanged(false)
    }

    override fun onNewIntent(activity: Activity, intent: Intent?) {
        // onActivityIntent reads activity.intent, so the new intent must be stored first, or the
        // launch intent's payload would be read again.
        activity.intent = intent
        onActivityIntent(activity)
    }

    private fun onActivityIntent(activity: Activity) {
        val intent = activity.intent
        // The key is built from the running package, so "com.example.app" looks for
        // "com.example.app.DataPayload".
        val extraKey = activity.packageName + ".DataPayload"
        if (intent != null && intent.hasExtra(extraKey)) {
            // A null map, from a wrong type or a read failure, means the open callback is not
            // called.
            getDataPayloadMap(intent.extras, extraKey)?.let {
                MelravoNotificationsUnityWrapper.onOpenNotification(it)
            }
        }
    }

    private fun getDataPayloadMap(extras: Bundle?, extraKey: String): Map<String, String>? {
        var dataPayloadMap: Map<String, String>? = null
        // Any exception while reading the extras is logged and turns into a null result instead of
        // reaching the lifecycle callback.
        try {
            val serialized = extras?.getSerializable(extraKey)
            // Only a HashMap payload is accepted; anything else yields null
            dataPayloadMap = serialized as? HashMap<String, String>
        } catch (e: Exception) {
            Log.e(TAG, "Can't parse data payload", e)
        }
        return dataPayloadMap
    }
}
