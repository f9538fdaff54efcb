/*
 * Passes push events on to a listener set from Unity. Received and opened notifications become
 * JSON payloads and are forwarded at once, or cached until processLaunchOptions marks the wrapper
 * initialized and replays them. Each delivery also sends a push_delivered analytics event. Token
 * requests run on an IO coroutine through a configurable provider, with Firebase as the default,
 * and report through onTokenReceived. Notification permission and channel state is returned as
 * JSON.
 */
package com.melravo.unity.notifications

import android.content.Context
import android.util.Log

import androidx.core.app.NotificationManagerCompat

import com.google.gson.Gson
import com.melravo.unity.notifications.analytics.AnalyticsEventMapper
import com.melravo.unity.notifications.analytics.AnalyticsTracker
import com.melravo.unity.notifications.models.NotificationPayload
import com.melravo.unity.notifications.models.NotificationsStatus
import com.melravo.unity.notifications.networking.VolleyNetworkService
import com.melravo.unity.notifications.tokenProviders.FirebasePushTokenProvider
import com.melravo.unity.notifications.tokenProviders.IPushTokenProvider
import com.melravo.unity.notifications.utils.AndroidMeta
import com.melravo.unity.notifications.utils.MetaKey
import com.melravo.unity.notifications.utils.NotificationsConstants.TAG
import com.melravo.unity.notifications.utils.NotificationsData
import com.melravo.unity.notifications.utils.ObjectCreator
import com.unity3d.player.UnityPlayer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object MelravoNotificationsUnityWrapper {
  private const val PUSH_DELIVERED = "push_delivered"
  private var coroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
  private var deviceToken: String? = null
  /**
   * Only the latest opened and the latest delivered notification from before initialization are
   * kept, because a later one overwrites the earlier.
   */
  private var cachedNotificationOpen: String? = null
  private var cachedNotificationDelivered: String? = null
  private var initialized = false
  private val gson = Gson()

  internal var notificationListener: IPushNotificationListener? = null
  fun onReceiveNotification(context: Context, notification: Map<String, String>) {
    val notificationPayload = notification.toNotificationPayload()
    val notificationJson = notificationPayload.toJson()
    // Analytics are sent before the initialized check, so a delivery is tracked even when the
    // listener call is deferred.
    trackReceiveNotification(context, notificationPayload)
    // This block locks the same object monitor as the @Synchronized methods, so a payload is
    // either cached for replay or forwarded, with no gap between the check and
    // processLaunchOptions.
    synchronized(this) {
      if (!initialized) {
        cachedNotificationDelivered = notificationJson
        return
      }
      notificationListener?.onMessageReceived(notificationJson)
    }
  }

  @Synchronized
  fun onOpenNotification(notification: Map<String, String>) {
    val notificationJson = notification.toNotificationPayload().toJson()
    if (!initialized) {
      cachedNotificationOpen = notificationJson
      return
    }
    notificationListener?.onMessageOpened(notificationJson)
  }

  fun onNewToken(token: String?) {
    // A null token leaves the stored token unchanged, and sendUpdatedToken then resends that
    // stored token if there is one.
    if (token != null) {
      this.deviceToken = token
    }
    sendUpdatedToken()
  }

  fun setListener(listener: IPushNotificationListener) {
    this.notificationListener = listener
  }

  fun registerForRemoteNotifications() {
    loadAppToken(UnityPlayer.currentActivity)
  }

  fun setAnalyticsUrl(url: String) {
    Log.d(TAG, "Set analytics url: $url")
    NotificationsData.setAnalyticsUrl(UnityPlayer.currentActivity, url)
  }

  @Synchronized
  fun processLaunchOptions() {
    // The flag is set first, so later notifications go straight to the listener. Delivered is
    // replayed before opened, and the cache is cleared even when no listener is set.
    initialized = true
    cachedNotificationDelivered?.let {
      notificationListener?.onMessageReceived(it)
      cachedNotificationDelivered = null
    }
    cachedNotificationOpen?.let {
      notificationListener?.onMessageOpened(it)
      cachedNotificationOpen = null
    }
  }

  fun getNotificationsStatus(): String {
    val currentActivity = UnityPlayer.currentActivity
    val compat = NotificationManagerCompat.from(currentActivity)
    val areNotificationsEnabled = compat.areNotificationsEnabled()
    // A channel counts as enabled unless its importance is IMPORTANCE_NONE, and a group counts as
    // enabled when it is not blocked.
    val enabledChannels =
      compat.notificationChannelsCompat.associate { it.id to (it.importance != NotificationManagerCompat.IMPORTANCE_NONE) }
    val enabledChannelGroups =
      compat.notificationChannelGroupsCompat.associate { it.id to !it.isBlocked }
    return gson.toJson(
      NotificationsStatus(
        areNotificationsEnabled,
        enabledChannels,
        enabledChannelGroups
      )
    )
  }

  private fun sendUpdatedToken() {
    val token = deviceToken ?: return
    // The empty string tells the listener there was no error.
    notificationListener?.onTokenReceived(token, "")
  }

  private fun loadAppToken(context: Context) {
    coroutineScope.launch {
      try {
        val provider = getTokenProvider(context)
        require(provider != null)
        Log.d(TAG, "Token provider: ${provider.javaClass}")
        val token = provider.register()
        notificationListener?.onTokenReceived(token, "")
      } catch (exception: Exception) {
        Log.e(TAG, "Fail request push token: ${exception.message}", exception)
        notificationListener?.onTokenReceived("", exception.message ?: "Unknown error")
      }
    }
  }

  // Falls back to Firebase when no provider class is configured or it cannot be created
  internal fun getTokenProvider(context: Context): IPushTokenProvider {
    return try {
      // The class named by the NotificationPushTokenProvider value is built through a constructor
      // that takes one Context. If the value is missing, requireNotNull throws, which also falls
      // back to Firebase.
      ObjectCreator.createByClassName<IPushTokenProvider>(
        requireNotNull(AndroidMeta.getString(context, MetaKey.NotificationPushTokenProvider)),
        arrayOf(Context::class.java),
        arrayOf(context)
      ) as IPushTokenProvider
    } catch (e: Exception) {
      FirebasePushTokenProvider(context)
    }
  }

  private fun trackReceiveNotification(
    context: Context,
    notificationPayload: NotificationPayload
  ) {
    val analyticsUrl = NotificationsData.getAnalyticsUrl(context)
    val notificationConfig = NotificationsData.getNotificationConfig(context)
    // The network service and tracker are created again for each delivered notification from the
    // stored analytics url and config.
    val networkService = VolleyNetworkService(context, notificationConfig)
    val analyticsTracker = AnalyticsTracker(analyticsUrl, notificationConfig, networkService)
    val event =
      with(AnalyticsEventMapper) { notificationPayload.toAnalyticsEvent(PUSH_DELIVERED, context) }
    analyticsTracker.send(event)
  }

  private fun Map<String, String>.toNotificationPayload(): NotificationPayload {
    val rawPayload = gson.toJson(this)
    // The whole map becomes the raw JSON payload. The project id comes from the ppt entry, so
    // {"ppt":"42"} gives "42", and the id is "unknown" when that entry is missing.
    val projectId = this["ppt"] ?: "unknown"
    return NotificationPayload(rawPayload, projectId)
  }

  private fun NotificationPayload.toJson(): String {
    return gson.toJson(this)
  }
}
