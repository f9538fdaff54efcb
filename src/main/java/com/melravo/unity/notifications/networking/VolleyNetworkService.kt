/*
 * Carries out the network calls through Volley: construction tries to update the security
 * provider, then attaches to one process-wide request queue that is created on first use. Both
 * calls switch to the IO dispatcher and loop under an overall timeout. Each attempt is bounded by
 * its own per-request timeout from the config, and the retry policy decides whether to go again
 * and how long to wait. The POST reports whether the last response it received was 2xx, and the
 * bitmap call returns null when the overall timeout cuts it off.
 */
package com.melravo.unity.notifications.networking

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.google.android.gms.security.ProviderInstaller
import com.melravo.unity.notifications.models.NotificationConfig
import com.melravo.unity.notifications.networking.VolleyRequestQueueExtensions.makeBitmapRequest
import com.melravo.unity.notifications.networking.VolleyRequestQueueExtensions.makeVolleyRequest
import com.melravo.unity.notifications.utils.NotificationsConstants.TAG
import com.melravo.unity.notifications.utils.IRetryPolicy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull

internal class VolleyNetworkService(
    context: Context,
    private val notificationConfig: NotificationConfig,
) : INetworkService {

    private val queue: RequestQueue

    init {
        try {
            // A failure here is only logged, so construction continues and later requests still go
            // ahead.
            ProviderInstaller.installIfNeeded(context)
        } catch (e: Exception) {
            Log.e(TAG, e.message ?: "Unknown")
        }
        // One queue, with its dispatcher threads, serves every service in the process.
        queue = synchronized(VolleyNetworkService) {
            // The queue is built from the application context, so the cached queue does not hold
            // on to the first caller's Context.
            sharedQueue ?: Volley.newRequestQueue(context.applicationContext).also { sharedQueue = it }
        }
    }

    private companion object {
        /**
         * This is read and written only inside the block synchronized on the companion, so
         * constructors running at the same time create at most one queue.
         */
        var sharedQueue: RequestQueue? = null
    }

    override suspend fun post(url: String, jsonBody: String, retryPolicy: IRetryPolicy): Boolean = withContext(Dispatchers.IO) {
        // Kept outside the overall timeout so a success seen before it expires is still reported
        var isSuccess = false
        withTimeoutOrNull(notificationConfig.analyticsSendingRetriesTimeoutMs) {
            var shouldRetry: Boolean
            var retryCount = 0
            do {
                try {
                    val response = withTimeout(notificationConfig.analyticsSendingRequestTimeoutMs) {
                        queue.makeVolleyRequest(Request.Method.POST, url, jsonBody)
                    }
                    // Each response overwrites the flag, while an exception leaves it unchanged.
                    // For example, a 500 on attempt 0 followed by a retried 204 ends as true.
                    isSuccess = response.statusCode in 200..299
                    shouldRetry = retryPolicy.shouldRetryOnResponse(response.statusCode, retryCount)
                } catch (e: Exception) {
                    Log.d(TAG, "Request ends with exception $e")
                    shouldRetry = retryPolicy.shouldRetryOnException(e, retryCount)
                }
                if (shouldRetry) {
                    // The wait is taken from the count before it is incremented, so the first
                    // retry uses retryCount 0. The overall timeout can cancel this delay.
                    delay(retryPolicy.getNextRetryDelayMs(retryCount))
                    ++retryCount
                }
            } while (shouldRetry)
        }
        isSuccess
    }

    override suspend fun loadBitmap(url: String, retriesTimeout: Long, retryPolicy: IRetryPolicy): Bitmap? =
        withContext(Dispatchers.IO) {
            withTimeoutOrNull(retriesTimeout) {
                var shouldRetry: Boolean
                var retryCount = 0
                var bitmap: Bitmap? = null
                do {
                    try {
                        bitmap = withTimeout(notificationConfig.imageLoadingRequestTimeoutMs) {
                            queue.makeBitmapRequest(url)
                        }
                        // A completed request ends the loop even if it yields a null bitmap, so
                        // only exceptions consult the retry policy.
                        shouldRetry = false
                    } catch (exception: Exception) {
                        Log.d(TAG, "Request ends with exception $exception")
                        shouldRetry = retryPolicy.shouldRetryOnException(exception, retryCount)
                    }
                    if (shouldRetry) {
                        delay(retryPolicy.getNextRetryDelayMs(retryCount))
                        retryCount++
                    }
                } while (shouldRetry)
                bitmap
            }
        }
}
