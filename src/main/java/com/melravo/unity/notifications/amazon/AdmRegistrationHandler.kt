/*
 * Acts as the common sink for ADM callbacks from both handler classes: registration results are
 * logged and handed to whatever listener is set, and message extras are turned into a map that
 * goes first to the Unity wrapper, then to the presentation manager.
 */
package com.melravo.unity.notifications.amazon

import android.content.Context
import android.content.Intent
import android.util.Log

import com.melravo.unity.notifications.MelravoNotificationsUnityWrapper
import com.melravo.unity.notifications.presentation.MelravoNotificationsPresentationManager
import com.melravo.unity.notifications.utils.BundleExtensions.toMap

object AdmRegistrationHandler {
    private val TAG: String? = "MelravoNotifications"

    /**
     * Set from outside; while it is null, registration results are only logged.
     */
    var registrationListener: IRegistrationListener? = null

    fun onRegistered(token: String) {
        Log.d(TAG, "Registering for ADM messages with registrationId: $token")
        registrationListener?.onRegistered(token)
    }

    fun onRegistrationError(error: String) {
        Log.d(TAG, "Error during ADM registration: $error")
        registrationListener?.onRegistrationError(error)
    }

    /**
     * Logged only, since IRegistrationListener has no callback for unregistration.
     */
    fun onUnregistered(unregistered: String) {
        Log.d(TAG, "The device was un-registered from ADM: $unregistered")
    }

    fun onMessage(context: Context, intent: Intent) {
        Log.d(TAG, "MelravoAdmReceiver handle receive intent")
        val extras = intent.extras
        // A message without extras reaches neither receiver.
        if (extras == null) {
            Log.i(TAG, "Intent extras is null can't handle receive intent")
            return
        }

        val extrasMap = extras.toMap()

        MelravoNotificationsUnityWrapper.onReceiveNotification(context, extrasMap)
        MelravoNotificationsPresentationManager.onReceiveNotification(context, extrasMap)
    }
}
