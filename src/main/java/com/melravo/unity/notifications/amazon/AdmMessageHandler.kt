/*
 * Receives ADM callbacks through the job-based ADM base class and forwards each of the four to the
 * shared AdmRegistrationHandler object, so this class and LegacyAdmMessageHandler feed one
 * listener and one message path.
 */
package com.melravo.unity.notifications.amazon

import android.content.Context
import android.content.Intent

import com.amazon.device.messaging.ADMMessageHandlerJobBase

/**
 * Handles messages from ADM and responds accordingly.
 * See ADMMessageHandlerBase
 */
@Suppress("unused")
class AdmMessageHandler : ADMMessageHandlerJobBase() {

    private val registrationHandler = AdmRegistrationHandler

    /**
     * Only messages pass the Context on; the registration callbacks forward just their string.
     */
    override fun onMessage(context: Context, intent: Intent) {
        registrationHandler.onMessage(context, intent)
    }

    override fun onRegistrationError(context: Context, error: String) {
        registrationHandler.onRegistrationError(error)
    }

    override fun onRegistered(context: Context, token: String) {
        registrationHandler.onRegistered(token)
    }

    override fun onUnregistered(context: Context, unregistered: String) {
        registrationHandler.onUnregistered(unregistered)
    }
}
