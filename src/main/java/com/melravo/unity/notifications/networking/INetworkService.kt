/*
 * Suspending network calls: a JSON POST that reports success and a nullable bitmap download, each
 * taking a retry policy.
 */
package com.melravo.unity.notifications.networking

import android.graphics.Bitmap
import com.melravo.unity.notifications.utils.IRetryPolicy

public interface INetworkService {
    public suspend fun post(url: String, jsonBody: String, retryPolicy: IRetryPolicy): Boolean
    public suspend fun loadBitmap(url: String, retriesTimeout: Long, retryPolicy: IRetryPolicy): Bitmap?
}
