/*
 * Turns Volley's callback requests into suspend functions. Each one builds a request, adds it to
 * the receiving RequestQueue and suspends. The success listener resumes the coroutine with the
 * result, and the error listener resumes it by throwing the VolleyError. JSON calls return a
 * VolleyResponse and image calls return a Bitmap.
 */
package com.melravo.unity.notifications.networking

import android.graphics.Bitmap
import android.util.Log
import android.widget.ImageView
import com.android.volley.RequestQueue
import com.android.volley.toolbox.ImageRequest
import com.melravo.unity.notifications.utils.NotificationsConstants.TAG
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

object VolleyRequestQueueExtensions {

    suspend fun RequestQueue.makeVolleyRequest(
        method: Int,
        url: String,
        jsonBody: String
    ): VolleyResponse {
        return suspendCancellableCoroutine { continuation ->
            val request = VolleyRequest(
                method,
                url,
                jsonBody,
                {
                    Log.d(TAG, "Json request successful: $it")
                    continuation.resume(it)
                },
                {
                    Log.e(TAG, "Error when make json request: $it")
                    continuation.resumeWithException(it)
                })
            add(request)
            // If the waiting coroutine is cancelled, this also cancels the queued or running
            // request, so Volley does not call its listeners afterwards.
            continuation.invokeOnCancellation {
                request.cancel()
            }
        }
    }

    suspend fun RequestQueue.makeBitmapRequest(
        url: String
    ): Bitmap {
        // Because max width and height are both 0, Volley decodes the image at full size, so
        // CENTER_CROP has no effect here.
        return suspendCancellableCoroutine { continuation ->
            val request = ImageRequest(url,
                {
                    Log.d(TAG, "Bitmap loaded successfully")
                    continuation.resume(it)
                }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888,
                {
                    Log.d(TAG, "Error when loading bitmap $it")
                    continuation.resumeWithException(it)
                })
            add(request)
            continuation.invokeOnCancellation {
                request.cancel()
            }
        }
    }
}
