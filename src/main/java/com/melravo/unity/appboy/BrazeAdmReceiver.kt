/*
 * Handles incoming push broadcasts. For extras that BrazeUtils recognizes as a Braze message, it
 * installs a MelravoBrazeNotificationFactory as Braze's custom factory and then passes the intent
 * to BrazePushReceiver; it ignores every other broadcast.
 */
package com.melravo.unity.appboy

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.braze.Braze
import com.braze.push.BrazePushReceiver
import com.melravo.unity.appboy.utils.BrazeUtils
import com.melravo.unity.notifications.networking.VolleyNetworkService
import com.melravo.unity.notifications.utils.NotificationsData

/**
 * Customizes the standard [BrazePushReceiver].
 */
class BrazeAdmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        val extras = intent?.extras
        if (extras == null || !BrazeUtils.isBrazeMessage(extras)) return
        val notificationConfig = NotificationsData.getNotificationConfig(context)
        val networkService = VolleyNetworkService(context, notificationConfig)
        // Assigned before handleReceivedIntent so that this intent's notification is built by it;
        // each Braze message replaces the previous factory.
        Braze.customBrazeNotificationFactory = (
            MelravoBrazeNotificationFactory(
                notificationConfig,
                networkService
            )
        )
        BrazePushReceiver.handleReceivedIntent(context, intent)
    }
}
