/*
 * Immutable notification settings: millisecond delay and timeout bounds for analytics sending and
 * image loading, default title, text, icon and background names, channel details, and two display
 * flags.
 */
package com.melravo.unity.notifications.models

/**
 * None of the twenty parameters has a default, so every value must be passed.
 */
data class NotificationConfig (
        val analyticsSendingMinDelayMs: Long,
        val analyticsSendingMaxDelayMs: Long,
        val analyticsSendingRequestTimeoutMs: Long,
        val analyticsSendingRetriesTimeoutMs: Long,
        val imageLoadingMinDelayMs: Long,
        val imageLoadingMaxDelayMs: Long,
        val imageLoadingRequestTimeoutMs: Long,
        val imageLoadingRetriesTimeoutMs: Long,
        val defaultTitle: String,
        val defaultText: String,
        val defaultStatusBarIconTint: Int,
        val defaultStatusBarIconName: String,
        val defaultCollapsedIconName: String,
        val defaultCollapsedBackgroundName: String,
        val defaultExpandedBackgroundName: String,
        val channelId: String,
        val channelName: String,
        val channelDescription: String,
        val showNotificationsForThirdPartyProviders: Boolean,
        val showNotificationsInForeground: Boolean
)
