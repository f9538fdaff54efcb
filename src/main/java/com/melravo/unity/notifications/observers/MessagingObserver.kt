/*
 * Forwards push messaging events. A new token goes straight to the wrapper. A received message
 * with a non-empty data map goes both to the wrapper and to the presentation manager, which may
 * display it. Sent, send-error and deleted-message callbacks do nothing.
 */
package com.melravo.unity.notifications.observers

import android.content.Context

import com.google.firebase.messaging.RemoteMessage
import com.melravo.unity.notifications.MelravoNotificationsUnityWrapper
import com.melravo.unity.notifications.presentation.MelravoNotificationsPresentationManager
import com.melravo.unity.plugincomposition.IMessagingObserver

internal class MessagingObserver : IMessagingObserver {
    override fun onNewToken(context: Context?, token: String?) {
        MelravoNotificationsUnityWrapper.onNewToken(token)
    }

    override fun onMessageSent(context: Context?, messageId: String?) {}
    override fun onSendError(context: Context?, messageId: String?, exception: Exception?) {}
    override fun onDeletedMessages(context: Context?) {}
    override fun onMessageReceived(context: Context?, remoteMessage: RemoteMessage?) {
        if (context != null && remoteMessage != null) {
            val data = remoteMessage.data
            // Messages with an empty data map reach neither receiver.
            if (data != null && data.isNotEmpty()) {
                MelravoNotificationsUnityWrapper.onReceiveNotification(context, remoteMessage.data)
                MelravoNotificationsPresentationManager.onReceiveNotification(context, remoteMessage.data)
            }
        }
    }
}
