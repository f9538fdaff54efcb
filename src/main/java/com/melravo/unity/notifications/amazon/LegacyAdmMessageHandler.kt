/*
 * Forwards callbacks from the older, deprecated ADM service base class to the same
 * AdmRegistrationHandler used by AdmMessageHandler, so both delivery routes share one listener and
 * one message path.
 */
package com.melravo.unity.notifications.amazon

import android.content.Context
import android.content.Intent

import com.amazon.device.messaging.ADMMessageHandlerBase

/**
 * Legacy handler for ADM messages, based on ADMMessageHandlerBase.
 * See ADMMessageHandlerJobBase
 */
@Suppress("DEPRECATION", "unused")
class LegacyAdmMessageHandler @JvmOverloads constructor(
    className: String? = null
) : ADMMessageHandlerBase(className) {

    private val registrationHandler = AdmRegistrationHandler

    override fun onMessage(intent: Intent) {
        // This base class gives onMessage no Context, so the application context is used instead.
        val context = applicationContext
        registrationHandler.onMessage(context, intent)
    }

    override fun onRegistrationError(error: String) {
        registrationHandler.onRegistrationError(error)
    }

    override fun onRegistered(token: String) {
        registrationHandler.onRegistered(token)
    }

    override fun onUnregistered(unregistered: String) {
        registrationHandler.onUnregistered(unregistered)
    }
}
