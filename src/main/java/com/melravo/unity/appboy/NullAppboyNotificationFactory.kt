/*
 * Implements both createNotification variants of IAppboyNotificationFactory by returning null, so
 * no Notification is built. AppboyMessagingObserver installs it when the display-notifications
 * flag is set.
 */
package com.melravo.unity.appboy

import android.app.Notification
import android.content.Context
import android.os.Bundle
import com.appboy.IAppboyNotificationFactory
import com.appboy.configuration.AppboyConfigurationProvider
import com.appboy.models.push.BrazeNotificationPayload

class NullAppboyNotificationFactory : IAppboyNotificationFactory {
    override fun createNotification(
        appConfigurationProvider: AppboyConfigurationProvider?,
        context: Context?,
        notificationExtras: Bundle?,
        appboyExtras: Bundle?
    ): Notification? {
        return null
    }

    override fun createNotification(payload: BrazeNotificationPayload?): Notification? {
        return null
    }
}
