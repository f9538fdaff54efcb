/*
 * Builds Braze push notifications in two stages. First the inherited rich push presenter creates a
 * NotificationCompat builder from the flattened payload extras. Then Braze's standard ticker,
 * intent, sound, priority, style, action, color, visibility and public-version settings are
 * applied to that builder. The result is null if the payload is not a Braze message, has no
 * context or configuration provider, or the presenter returns no builder. The flattened extras are
 * also stored in brazeExtras under the package-scoped DataPayload key, the key that
 * BrazeActivityObserver looks for.
 */
package com.melravo.unity.appboy

import android.app.Notification
import android.content.Context
import android.os.Bundle

import androidx.core.app.NotificationCompat

import com.braze.IBrazeNotificationFactory
import com.braze.models.push.BrazeNotificationPayload
import com.braze.push.BrazeNotificationActionUtils
import com.braze.push.BrazeNotificationFactory
import com.braze.push.BrazeNotificationStyleFactory
import com.braze.push.BrazeNotificationUtils
import com.braze.support.BrazeLogger
import com.melravo.unity.appboy.utils.BrazeUtils
import com.melravo.unity.notifications.models.NotificationConfig
import com.melravo.unity.notifications.networking.INetworkService
import com.melravo.unity.notifications.presentation.base.RichPushNotificationPresenter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

import org.json.JSONObject

class MelravoBrazeNotificationFactory(
    notificationConfig: NotificationConfig,
    networkService: INetworkService
) : RichPushNotificationPresenter(
    notificationConfig,
    networkService
), IBrazeNotificationFactory {

    /**
     * Uses the tag of Braze's own BrazeNotificationFactory, so these logs appear under that tag.
     */
    private val TAG: String = BrazeLogger.getBrazeLogTag(BrazeNotificationFactory::class.java)

    override fun createNotification(payload: BrazeNotificationPayload): Notification? {
        val notificationBuilder = populateNotificationBuilder(payload)
        if (notificationBuilder == null) {
            BrazeLogger.i(
                TAG,
                "Notification could not be built. Returning null as created notification"
            )
            return null
        }
        return notificationBuilder.build()
    }

    private fun populateNotificationBuilder(payload: BrazeNotificationPayload): NotificationCompat.Builder? {
        BrazeLogger.v(TAG, "Using BrazeNotificationPayload: $payload")

        if (!BrazeUtils.isBrazeMessage(payload.notificationExtras)) {
            BrazeLogger.d(TAG, "This notifications came not from Braze. Not creating notification by Braze")
            return null
        }

        val context = payload.context
        if (context == null) {
            BrazeLogger.d(TAG, "BrazeNotificationPayload has null context. Not creating notification")
            return null
        }
        val appConfigurationProvider = payload.configurationProvider
        if (appConfigurationProvider == null) {
            BrazeLogger.d(
                TAG,
                "BrazeNotificationPayload has null app configuration provider. Not creating notification"
            )
            return null
        }

        val extras = payload.notificationExtras
        BrazeNotificationUtils.prefetchBitmapsIfNewlyReceivedStoryPush(payload)
        val extraMap = extras.toMap()

        // Blocks the calling thread until the suspending createNotificationBuilder call finishes
        // on the IO dispatcher.
        val notificationBuilder = runBlocking(Dispatchers.IO) {
            createNotificationBuilder(context, extraMap, -1)
        } ?: run {
            BrazeLogger.d(TAG, "NotificationBuilder is null. Not creating notification")
            return null
        }

        val key = "${context.packageName}.DataPayload"
        // Stored as a HashMap copy because putSerializable needs a Serializable value; every entry
        // is a string, and nested bundles appear as JSON text.
        payload.brazeExtras.putSerializable(key, HashMap(extraMap))

        // Each call changes the presenter-built builder in place; where two calls set the same
        // field, the later call's value stays.
        BrazeNotificationUtils.setTickerIfPresent(notificationBuilder, payload)
        BrazeNotificationUtils.setSetShowWhen(notificationBuilder, payload)
        BrazeNotificationUtils.setContentIntentIfPresent(context, notificationBuilder, extras)
        BrazeNotificationUtils.setDeleteIntent(context, notificationBuilder, extras)
        BrazeNotificationUtils.setSoundIfPresentAndSupported(notificationBuilder, payload)
        BrazeNotificationUtils.setPriorityIfPresentAndSupported(notificationBuilder, payload)
        BrazeNotificationStyleFactory.setStyleIfSupported(notificationBuilder, payload)
        BrazeNotificationActionUtils.addNotificationActions(notificationBuilder, payload)
        BrazeNotificationUtils.setAccentColorIfPresentAndSupported(notificationBuilder, payload)
        BrazeNotificationUtils.setVisibilityIfPresentAndSupported(notificationBuilder, payload)
        BrazeNotificationUtils.setPublicVersionIfPresentAndSupported(
            notificationBuilder,
            payload
        )

        return notificationBuilder
    }

    /**
     * Turns each non-null value into a string with toString; keys with null values are dropped.
     * Nested bundles are flattened first and stored as JSON object text, so {title: "Hi", extra:
     * {id: 5}} gives title "Hi" and extra {"id":"5"}.
     */
    private fun Bundle.toMap(): Map<String, String> =
        keySet().mapNotNull { key -> get(key)?.let {
            if (it is Bundle) {
                key to JSONObject(it.toMap()).toString()
            } else {
                key to it.toString()
            }
        } }.toMap()
}
