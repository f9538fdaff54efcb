/*
 * Handles Firebase messaging events for Braze. A new token is registered with Braze only when an
 * API key is configured and automatic onNewToken registration is enabled; otherwise the reason is
 * logged. An incoming message with no push_source value is passed to Braze's handler. When the
 * metadata flag disables display, a factory that builds no notification is installed first.
 * Deleted, sent and error events are ignored.
 */
package com.melravo.unity.appboy

import android.content.Context
import com.appboy.AppboyFirebaseMessagingService
import com.appboy.support.StringUtils
import com.braze.Braze
import com.braze.configuration.BrazeConfigurationProvider
import com.braze.support.BrazeLogger
import com.google.firebase.messaging.RemoteMessage
import com.melravo.unity.plugincomposition.IMessagingObserver

class AppboyMessagingObserver : IMessagingObserver {

    companion object {
        /**
         * Logs use the tag of AppboyFirebaseMessagingService's class, so they appear under that
         * service's tag.
         */
        private val TAG: String = BrazeLogger.getBrazeLogTag(
            AppboyFirebaseMessagingService::class.java
        )
    }

    override fun onNewToken(context: Context, newToken: String) {
        if (StringUtils.isNullOrEmpty(Braze.getConfiguredApiKey(context))) {
            BrazeLogger.v(TAG, "No configured API key, not registering token in onNewToken. Token: $newToken")
        } else if (!BrazeConfigurationProvider(context).isFirebaseMessagingServiceOnNewTokenRegistrationEnabled) {
            BrazeLogger.v(TAG, "Automatic FirebaseMessagingService.OnNewToken() registration disabled, not registering token: $newToken")
        } else {
            BrazeLogger.v(TAG, "Registering Firebase push token in onNewToken. Token: $newToken")
            Braze.getInstance(context).registerAppboyPushMessages(newToken)
        }
    }

    override fun onMessageReceived(context: Context, remoteMessage: RemoteMessage) {
        if (!isAppboyMessage(remoteMessage)) {
            return
        }
        if (AndroidMeta.getBoolean(context, MetaKey.DisableDisplayNotifications)) {
            // This sets a global factory before the hand-off, and nothing here restores the
            // default one for later messages.
            Braze.setCustomAppboyNotificationFactory(NullAppboyNotificationFactory())
        }
        AppboyFirebaseMessagingService.handleBrazeRemoteMessage(context, remoteMessage)
    }

    private fun isAppboyMessage(remoteMessage: RemoteMessage): Boolean {
        val data = remoteMessage.data
        // A message counts as Braze's when push_source is missing or maps to null; for example,
        // data {"push_source":"other"} returns false, and the message is skipped.
        return !data.containsKey("push_source") || data["push_source"] == null
    }

    override fun onDeletedMessages(context: Context) {}

    override fun onMessageSent(context: Context, message: String) {}

    override fun onSendError(context: Context, message: String, error: Exception) {}
}
