/*
 * Shared names for the private preferences file, its analytics URL entry, the log tag and a
 * payload key.
 */
package com.melravo.unity.notifications.utils

object NotificationsConstants {
    const val NOTIFICATIONS_PREFERENCES = "NotificationsPreferences"
    const val ANALYTICS_URL_KEY = "AnalyticsUrl"
    const val TAG = "MelravoNotifications"
    const val DATA_PAYLOAD_KEY = "DataPayload"
}
