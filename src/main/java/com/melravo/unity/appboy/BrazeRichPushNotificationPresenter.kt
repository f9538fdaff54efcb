/*
 * Keeps the base presenter from showing messages that BrazeUtils identifies as Braze messages: for
 * those it returns -1 without calling super. It passes all other data to super unchanged.
 */
package com.melravo.unity.appboy

import android.content.Context

import com.melravo.unity.appboy.utils.BrazeUtils
import com.melravo.unity.notifications.models.NotificationConfig
import com.melravo.unity.notifications.networking.INetworkService
import com.melravo.unity.notifications.presentation.base.RichPushNotificationPresenter

class BrazeRichPushNotificationPresenter(
    notificationConfig: NotificationConfig,
    networkService: INetworkService
) : RichPushNotificationPresenter(notificationConfig, networkService) {
    override suspend fun showNotification(context: Context, data: Map<String, String>): Int? {
        val isBrazeMessage = BrazeUtils.isBrazeMessage(data)
        if (isBrazeMessage) return -1
        return super.showNotification(context, data)
    }
}
