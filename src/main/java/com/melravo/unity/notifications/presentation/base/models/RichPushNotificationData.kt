/*
 * Carries a rich push notification's optional title, body and image URLs for its icon and views.
 */
package com.melravo.unity.notifications.presentation.base.models

data class RichPushNotificationData(
    val title: String?,
    val body: String?,
    val iconUrl: String?,
    val collapsedImageUrl: String?,
    val expandedImageUrl: String?,
)
