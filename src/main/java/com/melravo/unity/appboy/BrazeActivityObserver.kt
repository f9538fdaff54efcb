/*
 * Forwards each activity lifecycle callback to one BrazeUnityActivityWrapper. On create and on a
 * new intent, it first checks the activity's intent for a notification data payload and reports it
 * to MelravoNotificationsUnityWrapper.onOpenNotification. The payload path goes from the intent to
 * its "extra" bundle, then to a serialized map under the package-scoped key. If any step is
 * missing, the check ends quietly.
 */
package com.melravo.unity.appboy

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log

import com.appboy.unity.BrazeUnityActivityWrapper
import com.melravo.unity.notifications.MelravoNotificationsUnityWrapper
import com.melravo.unity.plugincomposition.IActivityObserver

class BrazeActivityObserver : IActivityObserver {
    /**
     * Created once per observer, so every callback made on this observer reaches the same wrapper.
     */
    private val brazeUnityActivityWrapper: BrazeUnityActivityWrapper = BrazeUnityActivityWrapper()

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        onActivityIntent(activity)
        brazeUnityActivityWrapper.onCreateCalled(activity)
    }

    override fun onStart(activity: Activity) {
        brazeUnityActivityWrapper.onStartCalled(activity)
    }

    override fun onResume(activity: Activity) {
        brazeUnityActivityWrapper.onResumeCalled(activity)
    }

    override fun onPause(activity: Activity) {
        brazeUnityActivityWrapper.onPauseCalled(activity)
    }

    override fun onStop(activity: Activity) {
        brazeUnityActivityWrapper.onStopCalled(activity)
    }

    override fun onNewIntent(activity: Activity, intent: Intent) {
        // Reads activity.intent, not the intent argument; the argument is only passed on to the
        // wrapper.
        onActivityIntent(activity)
        brazeUnityActivityWrapper.onNewIntentCalled(intent, activity)
    }

    private fun onActivityIntent(activity: Activity) {
        val intent = activity.intent
        // For example, package com.example.game gives the key com.example.game.DataPayload.
        val dataPayloadKey = "${activity.packageName}.DataPayload"

        // Only intents that have an "extra" bundle and no top-level payload key are handled. The
        // payload is then read from inside that bundle, using the "<package>.DataPayload" key
        // pattern that MelravoBrazeNotificationFactory writes.
        if (intent != null && intent.hasExtra("extra") && !intent.hasExtra(dataPayloadKey)) {
            val extraBundle = intent.getBundleExtra("extra") ?: return

            if (!extraBundle.containsKey(dataPayloadKey)) {
                return
            }

            val payload = getDataPayloadMap(extraBundle, dataPayloadKey) ?: return
            MelravoNotificationsUnityWrapper.onOpenNotification(payload)
        }
    }

    private fun getDataPayloadMap(extras: Bundle?, dataPayloadKey: String): Map<String, String>? {
        return try {
            val extraSerializable = extras?.getSerializable(dataPayloadKey)
            // A null bundle, an absent key or a value that is not a HashMap all give null.
            if (extraSerializable is HashMap<*, *>) {
                @Suppress("UNCHECKED_CAST")
                return extraSerializable as HashMap<String, String>
            }
            return null
        } catch (ex: Exception) {
            Log.e("AppNotifications", "Can't parse data payload", ex)
            null
        }
    }
}
