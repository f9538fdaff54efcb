/*
 * Records whether notifications are enabled, plus flags keyed by channel and channel group.
 */
package com.melravo.unity.notifications.models

data class NotificationsStatus(
        val notificationsEnabled: Boolean,
        val notificationsChannels: Map<String, Boolean>,
        val notificationsChannelGroups: Map<String, Boolean>
)
