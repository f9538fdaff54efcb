/*
 * Turns a push data map into an Android notification builder on the channel from
 * notificationConfig. The map is copied into a Bundle and wrapped in a BrazeNotificationPayload.
 * When the map counts as a Braze message, Braze's standard settings are applied to the builder
 * first. In every case the base class's populate step runs last on the same builder.
 */
package com.melravo.unity.appboy

import android.content.Context
import android.os.Bundle

import androidx.core.app.NotificationCompat

import com.appboy.AppboyFirebaseMessagingService
import com.appboy.models.push.BrazeNotificationPayload
import com.appboy.push.AppboyNotificationActionUtils
import com.appboy.push.AppboyNotificationUtils
import com.braze.configuration.BrazeConfigurationProvider
import com.braze.support.BrazeLogger
import com.melravo.unity.notifications.models.NotificationConfig
import com.melravo.unity.notifications.networking.INetworkService
import com.melravo.unity.notifications.presentation.base.RichPushNotificationPresenter

class AppboyRichPushNotificationPresenter(
    private val notificationConfig: NotificationConfig,
    networkService: INetworkService
) : RichPushNotificationPresenter(notificationConfig, networkService) {

    override suspend fun createNotificationBuilder(
        context: Context,
        data: Map<String, String>
    ): NotificationCompat.Builder {

        // The payload is built for every message, even though only the Braze branch reads it.
        val payload = getBrazeNotificationPayload(context, data)
        val builder = NotificationCompat.Builder(context, notificationConfig.channelId)

        // isAppboyMessage is true when the map has no "push_source" key. For example,
        // {"push_source": "x"} skips the Braze step and passes the bare builder on.
        val initBuilder = if (AppboyUtils.isAppboyMessage(data)) brazePopulateNotificationBuilder(builder, payload) else builder
        // This runs after the Braze step, so the base class sees a builder that already holds
        // Braze's settings.
        return super.populateNotificationBuilder(initBuilder, context, data)
    }

    private fun getBrazeNotificationPayload(
        context: Context,
        data: Map<String, String>
    ): BrazeNotificationPayload {
        val appboyConfigurationProvider = BrazeConfigurationProvider(context)
        // Copies each entry with putString, so every value reaches Braze as a String extra under
        // its original key.
        val bundle = Bundle().apply {
            data.entries.forEach{ (key, value) -> putString(key, value) }
        }
        // The Braze extras are read from the same Bundle, so they can only come from entries in
        // the original map.
        val appboyExtras = BrazeNotificationPayload.getAttachedAppboyExtras(bundle)
        return BrazeNotificationPayload(
            context,
            appboyConfigurationProvider,
            bundle,
            appboyExtras
        )
    }

    // Applies Braze's standard notification settings to the builder
    private fun brazePopulateNotificationBuilder(
        notificationBuilder: NotificationCompat.Builder,
        appboyNotificationPayload: BrazeNotificationPayload
    ): NotificationCompat.Builder {
        BrazeLogger.v(TAG, "Using BrazeNotificationPayload: $appboyNotificationPayload")
        val context = appboyNotificationPayload.context

        // An early return hands back the builder unchanged, and the caller still applies the base
        // populate step to it.
        if (context == null) {
            BrazeLogger.d(TAG, "BrazeNotificationPayload has null context. Not populate notification builder")
            return notificationBuilder
        }

        if (appboyNotificationPayload.configurationProvider == null) {
            BrazeLogger.d(TAG, "BrazeNotificationPayload has null app configuration provider. Not populate notification builder")
            return notificationBuilder
        }

        val notification = appboyNotificationPayload.notificationExtras
        // Bitmaps are prefetched before any setter runs, so a newly received story push has its
        // images ready by build time.
        AppboyNotificationUtils.prefetchBitmapsIfNewlyReceivedStoryPush(
            context,
            notification,
            appboyNotificationPayload.appboyExtras
        )
        // Auto-cancel dismisses the notification when the user taps it.
        notificationBuilder.setAutoCancel(true)
        AppboyNotificationUtils.setTickerIfPresent(
            notificationBuilder,
            appboyNotificationPayload
        )
        AppboyNotificationUtils.setSetShowWhen(
            notificationBuilder,
            appboyNotificationPayload
        )
        AppboyNotificationUtils.setContentIntentIfPresent(
            context,
            notificationBuilder,
            notification
        )
        AppboyNotificationUtils.setDeleteIntent(
            context,
            notificationBuilder,
            notification
        )
        AppboyNotificationUtils.setLargeIconIfPresentAndSupported(
            notificationBuilder,
            appboyNotificationPayload
        )
        AppboyNotificationActionUtils.addNotificationActions(
            notificationBuilder,
            appboyNotificationPayload
        )
        AppboyNotificationUtils.setCategoryIfPresentAndSupported(
            notificationBuilder,
            appboyNotificationPayload
        )
        AppboyNotificationUtils.setVisibilityIfPresentAndSupported(
            notificationBuilder,
            appboyNotificationPayload
        )
        AppboyNotificationUtils.setNotificationBadgeNumberIfPresent(
            notificationBuilder,
            appboyNotificationPayload
        )
        return notificationBuilder
    }

    companion object {
        /**
         * The tag comes from AppboyFirebaseMessagingService, so this class's log lines appear
         * under that service's Braze tag.
         */
        private val TAG: String = BrazeLogger.getBrazeLogTag(AppboyFirebaseMessagingService::class.java)
    }
}
