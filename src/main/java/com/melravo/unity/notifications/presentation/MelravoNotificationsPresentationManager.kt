/*
 * Decides whether an incoming push should be displayed and, if so, builds and shows it off the
 * main thread. Foreground state is pushed in by the activity's resume and pause callbacks and kept
 * in a single flag. Each received notification launches a coroutine that loads the config, applies
 * the show rules, ensures the channel exists and then builds a presenter. That presenter is a
 * class named in the manifest meta-data if one can be created, and otherwise the built-in rich
 * presenter.
 */
package com.melravo.unity.notifications.presentation

import android.app.NotificationManager
import android.content.Context
import android.os.Build

import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat

import com.melravo.unity.notifications.models.NotificationConfig
import com.melravo.unity.notifications.networking.INetworkService
import com.melravo.unity.notifications.networking.VolleyNetworkService
import com.melravo.unity.notifications.presentation.base.RichPushNotificationPresenter
import com.melravo.unity.notifications.utils.AndroidMeta
import com.melravo.unity.notifications.utils.MetaKey
import com.melravo.unity.notifications.utils.NotificationsData
import com.melravo.unity.notifications.utils.ObjectCreator

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal object MelravoNotificationsPresentationManager {
    private var isForeground = false
    /**
     * SupervisorJob keeps one failed notification coroutine from cancelling the scope and the
     * launches that follow it.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    fun handleAppStateChanged(foreground: Boolean) {
        isForeground = foreground
    }

    fun onReceiveNotification(context: Context, notification: Map<String, String>) {
        // Returns at once; config loading and display run on the IO dispatcher.
        scope.launch {
            val notificationConfig = NotificationsData.getNotificationConfig(context)
            if (!needShowNotification(notification, notificationConfig)) {
                return@launch
            }
            // The channel is ensured here as well, so posting works even if no activity has run
            // onCreate in this process.
            createNotificationChannel(context, notificationConfig)
            createNotification(notification, context, notificationConfig)
        }
    }

    fun createNotificationChannel(context: Context, notificationConfig: NotificationConfig) {
        // Notification channels exist only from API 26, so earlier versions skip this step.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        val notificationManager = NotificationManagerCompat.from(context)
        val currentChannel: NotificationChannelCompat? = notificationManager.getNotificationChannelCompat(notificationConfig.channelId)
        // An existing channel is left as it is, so a changed channelName or channelDescription in
        // the config is not applied to it.
        if (currentChannel != null) {
            return  // Channel exists
        }

        val newChannel = NotificationChannelCompat.Builder(
            notificationConfig.channelId,
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            setName(notificationConfig.channelName)
            setDescription(notificationConfig.channelDescription)
        }.build()
        notificationManager.createNotificationChannel(newChannel)
    }

    private fun needShowNotification(
        notification: Map<String, String>,
        notificationConfig: NotificationConfig
    ): Boolean {
        // Show passed notifications from this app
        // Not show if app in foreground, except notificationConfig.showNotificationsInForeground
        // Not show notifications from third party providers, except notificationConfig.showNotificationsForThirdPartyProviders
        return (!isForeground || notificationConfig.showNotificationsInForeground) &&
                (notification["push_source"] != null ||
                notificationConfig.showNotificationsForThirdPartyProviders)
    }

     private suspend fun createNotification(
        data: Map<String, String>,
        context: Context,
        notificationConfig: NotificationConfig
    ) {
        // A new presenter, and with it a new network service, is built for each notification.
        val presenter = getPushNotificationPresenter(context, notificationConfig)
        // The Int? result is not used.
        presenter.showNotification(context, data)
    }

     private fun getPushNotificationPresenter(
        context: Context,
        notificationConfig: NotificationConfig
    ): IPushNotificationPresenter {
        val networkService = VolleyNetworkService(context, notificationConfig)
        return getCustomPushNotificationPresenter(context, notificationConfig, networkService)
            ?: RichPushNotificationPresenter(notificationConfig, networkService)
    }

    private fun getCustomPushNotificationPresenter(
        context: Context,
        notificationConfig: NotificationConfig,
        networkService: INetworkService
    ): IPushNotificationPresenter? {
        // Without this meta-data entry the default rich presenter is used. A named class is given
        // the config and network service as its two constructor arguments, and a null result also
        // falls back to the default.
        val className = AndroidMeta.getString(context, MetaKey.NotificationPresenter) ?: return null
        return ObjectCreator.createByClassName(
            className,
            arrayOf(NotificationConfig::class.java, INetworkService::class.java),
            arrayOf<Any?>(notificationConfig, networkService)
        )
    }
}
