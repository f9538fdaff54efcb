/*
 * Text and image URLs read from a push payload, with a flag set when any image URL exists.
 */
package com.melravo.unity.notifications.presentation.base.models

data class PushNotificationData(
        val title: String?,
        val body: String?,
        val iconUrl: String?,
        val collapsedImageUrl: String?,
        val expandedImageUrl: String?,
        val isRichPush: Boolean
)
