/*
 * Maps a string map to a NotificationPayload made of the map's toString() text and its "ppt"
 * entry.
 */
package com.melravo.unity.notifications

import com.melravo.unity.notifications.models.NotificationPayload

object NotificationPayloadMapper {
    fun Map<String, String>.toNotificationPayload(): NotificationPayload {
        return NotificationPayload(
            this.toString(),
            this.get("ppt") ?: "unknown"
        )
    }
}
