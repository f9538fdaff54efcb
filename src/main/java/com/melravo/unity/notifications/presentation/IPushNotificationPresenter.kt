/*
 * Suspending contract that displays one push's data map, possibly returning an Int.
 */
package com.melravo.unity.notifications.presentation

import android.content.Context

interface IPushNotificationPresenter {
    suspend fun showNotification(context: Context, data: Map<String, String>): Int?
}
