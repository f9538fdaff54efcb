/*
 * Loaded icon, collapsed and expanded image bitmaps for one notification; each may be null.
 */
package com.melravo.unity.notifications.presentation.base.models

import android.graphics.Bitmap

data class PushNotificationBitmaps(
        val iconBitmap: Bitmap?,
        val collapsedImageBitmap: Bitmap?,
        val expandedImageBitmap: Bitmap?
)
