/*
 * Groups the optional bitmaps for a rich push notification's icon and its collapsed and expanded
 * images. Any of them may be null.
 */
package com.melravo.unity.notifications.presentation.base.models

import android.graphics.Bitmap

internal data class RichPushNotificationBitmaps(
    val iconBitmap: Bitmap?,
    val collapsedImageBitmap: Bitmap?,
    val expandedImageBitmap: Bitmap?,
)
