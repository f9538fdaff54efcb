/*
 * Gets and removes an Amazon Device Messaging push token, turning ADM's callback-style
 * registration into a suspend call. register returns an existing registration id at once.
 * Otherwise it sets itself as the listener on AdmRegistrationHandler, starts registration and
 * parks a continuation. onRegistered or onRegistrationError later resumes that continuation and
 * clears it. Only one pending registration is allowed at a time.
 */
package com.melravo.unity.notifications.tokenProviders

import android.content.Context
import android.util.Log

import com.amazon.device.messaging.ADM
import com.melravo.unity.notifications.amazon.AdmRegistrationHandler
import com.melravo.unity.notifications.amazon.IRegistrationListener

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class AmazonPushTokenProvider(val context: Context) : IPushTokenProvider, IRegistrationListener {

    /**
     * Non-null only while a registration waits for its callback; it is cleared after each result
     * so a later register can proceed.
     */
    private var registerContinuation: Continuation<String>? = null
    private val registrationHandler = AdmRegistrationHandler

    /**
     * Checks for the ADM class by reflection, so the code can run where the Amazon library is
     * absent.
     */
    override fun isAvailable(): Boolean {
        return try {
            Class.forName("com.amazon.device.messaging.ADM")
            true
        } catch (e: Exception) {
            Log.i("PushNotifications", "com.amazon.device.messaging.ADM")
            false
        }
    }

    override suspend fun register(): String {
        requireAvailability()
        return with(ADM(context)) {
            requireSupport(this)
            this.registrationId?.let {
                Log.v("PushNotifications", "Push token exist. Registration doesn't required")
                it
            } ?: run {
                // A second register call while one is waiting fails instead of overwriting the
                // pending continuation.
                if (registerContinuation != null)
                    throw IllegalArgumentException("You can't call register twice")
                suspendCoroutine<String> { continuation ->
                    registrationHandler.registrationListener = this@AmazonPushTokenProvider
                    Log.v("PushNotifications", "Start registration")
                    startRegister()
                    registerContinuation = continuation
                }
            }
        }
    }

    override suspend fun unregister() {
        requireAvailability()
        ADM(context).run {
            requireSupport(this)
            startUnregister()
        }
    }

    /**
     * Resumes the waiting register with the token, then detaches from the handler so later
     * callbacks are ignored.
     */
    override fun onRegistered(token: String) {
        Log.v("PushNotifications", "On registered: $token")
        registerContinuation?.resume(token)
        registerContinuation = null
        registrationHandler.registrationListener = null
    }

    /**
     * The error string becomes a plain Exception, which the suspended register call then throws.
     */
    override fun onRegistrationError(error: String) {
        Log.v("PushNotifications", "On registration error: $error")
        registerContinuation?.resumeWithException(Exception(error))
        registerContinuation = null
        registrationHandler.registrationListener = null
    }

    private fun requireAvailability() {
        if (!isAvailable()) {
            throw IllegalArgumentException("Amazon device messaging is not available, can't find ADM class")
        }
    }

    private fun requireSupport(adm: ADM) {
        if (!adm.isSupported) {
            throw IllegalArgumentException("Amazon device messaging is not supported")
        }
    }
}
