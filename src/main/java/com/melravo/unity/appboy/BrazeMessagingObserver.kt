/*
 * Handles Firebase messaging callbacks. Braze messages get the same factory setup as the broadcast
 * receiver and are then passed to BrazeFirebaseMessagingService. A new token is registered with
 * Braze only when an API key is configured and on-new-token registration is enabled. The sent,
 * send-error and deleted-message callbacks do nothing.
 */
package com.melravo.unity.appboy

import android.content.Context

import com.braze.Braze
import com.braze.configuration.BrazeConfigurationProvider
import com.braze.push.BrazeFirebaseMessagingService
import com.braze.support.BrazeLogger
import com.google.firebase.messaging.RemoteMessage
import com.melravo.unity.appboy.utils.BrazeUtils
import com.melravo.unity.notifications.networking.VolleyNetworkService
import com.melravo.unity.notifications.utils.NotificationsData
import com.melravo.unity.plugincomposition.IMessagingObserver

class BrazeMessagingObserver : IMessagingObserver {
    override fun onMessageReceived(context: Context, remoteMessage: RemoteMessage) {
        // Non-Braze messages return before any factory is installed.
        if (!BrazeUtils.isBrazeMessage(remoteMessage.data)) return
        val notificationConfig = NotificationsData.getNotificationConfig(context)
        val networkService = VolleyNetworkService(context, notificationConfig)
        Braze.customBrazeNotificationFactory = (
            MelravoBrazeNotificationFactory(
                notificationConfig,
                networkService
            )
        )
        @Suppress("DEPRECATION")
        BrazeFirebaseMessagingService.handleBrazeRemoteMessage(context, remoteMessage)
    }

    override fun onNewToken(context: Context, newToken: String) {
        val apiKey = Braze.getConfiguredApiKey(BrazeConfigurationProvider(context))
        // A null key and an empty key both stop registration; the token still appears in the
        // verbose log.
        if (apiKey.isNullOrEmpty()) {
            BrazeLogger.v(
                TAG,
                "No configured API key, not registering token in onNewToken. Token: $newToken"
            )
            return
        }
        val appConfigurationProvider = BrazeConfigurationProvider(context)
        // When this setting is off, the token is only logged and is not registered here.
        if (appConfigurationProvider.isFirebaseMessagingServiceOnNewTokenRegistrationEnabled) {
            BrazeLogger.v(TAG, "Registering Firebase push token in onNewToken. Token: $newToken")
            Braze.getInstance(context).registeredPushToken = newToken
        } else {
            BrazeLogger.v(
                TAG,
                "Automatic FirebaseMessagingService.OnNewToken() registration disabled, not registering token: $newToken"
            )
        }
    }

    override fun onMessageSent(context: Context, message: String) {
    }

    override fun onSendError(context: Context, message: String, error: Exception) {
    }

    override fun onDeletedMessages(context: Context) {
    }

    companion object {
        /**
         * Borrows the log tag of BrazeFirebaseMessagingService, so these messages appear under
         * that class's tag.
         */
        private val TAG: String = BrazeLogger.getBrazeLogTag(BrazeFirebaseMessagingService::class.java)
    }
}
