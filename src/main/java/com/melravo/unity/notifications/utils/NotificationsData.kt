/*
 * Stores the analytics URL in a private shared-preferences file and parses the notification
 * configuration from a manifest meta-data JSON string with Gson. Both URL methods use the same
 * file and key, so getAnalyticsUrl returns what setAnalyticsUrl last stored, or null before the
 * first call.
 */
package com.melravo.unity.notifications.utils

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.melravo.unity.notifications.models.NotificationConfig
import com.melravo.unity.notifications.utils.NotificationsConstants.ANALYTICS_URL_KEY
import com.melravo.unity.notifications.utils.NotificationsConstants.NOTIFICATIONS_PREFERENCES

internal object NotificationsData {

    private val gson = Gson()

    fun getAnalyticsUrl(context: Context): String? {
        val preferences = context.getSharedPreferences(NOTIFICATIONS_PREFERENCES, Context.MODE_PRIVATE)
        return preferences.getString(ANALYTICS_URL_KEY, null)
    }

    fun setAnalyticsUrl(context: Context, url: String) {
        val preferences = context.getSharedPreferences(NOTIFICATIONS_PREFERENCES, Context.MODE_PRIVATE)
        preferences.edit().apply {
            putString(ANALYTICS_URL_KEY, url)
            // apply() writes to disk asynchronously, but the new value is visible to later reads
            // at once.
            apply()
        }
    }

    fun getNotificationConfig(context: Context): NotificationConfig {
        // The JSON comes from manifest meta-data, not from preferences, so it reflects build-time
        // configuration.
        val json = AndroidMeta.getString(
            context = context, MetaKey.NotificationConfig
        )
        Log.d(NotificationsConstants.TAG, "Get notification config from meta: $json")
        return try {
            gson.fromJson(json, NotificationConfig::class.java)
        } catch (e: Exception) {
            Log.e(NotificationsConstants.TAG, "Exception threw while parse NotificationConfig", e)
            // Malformed JSON is logged and rethrown, so callers must handle the exception.
            throw e
        }
    }
}
