/*
 * Sets a text, image resource or bitmap on a RemoteViews view and makes it visible, or sets the
 * view to GONE when there is nothing to show, so it takes no layout space.
 */
package com.melravo.unity.notifications.utils

import android.graphics.Bitmap
import android.view.View
import android.widget.RemoteViews

object RemoteViewsExtensions {

    fun RemoteViews.setTextOrHide(viewId: Int, text: String?) {
        if (text.isNullOrEmpty()) {
            setViewVisibility(viewId, View.GONE)
        } else {
            // Visibility is set on both branches because an earlier call on the same view may have
            // hidden it.
            setViewVisibility(viewId, View.VISIBLE)
            setTextViewText(viewId, text)
        }
    }

    fun RemoteViews.setImageOrHide(viewId: Int, imageRes: Int) {
        // Resource id 0 is Android's null resource, so it counts as no image.
        if (imageRes == 0) {
            setViewVisibility(viewId, View.GONE)
        } else {
            setViewVisibility(viewId, View.VISIBLE)
            setImageViewResource(viewId, imageRes)
        }
    }

    fun RemoteViews.setImageViewBitmapOrHide(viewId: Int, bitmap: Bitmap?) {
        if (bitmap == null) {
            setViewVisibility(viewId, View.GONE)
        } else {
            setViewVisibility(viewId, View.VISIBLE)
            setImageViewBitmap(viewId, bitmap)
        }
    }
}
