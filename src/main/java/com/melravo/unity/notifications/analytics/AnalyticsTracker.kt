/*
 * Posts each analytics event map as a one-element JSON array on a background IO coroutine, with
 * retry timings from NotificationConfig, and passes the body to cacheEvent when no URL is set or
 * the post reports failure. send returns at once; delivery happens later.
 */
package com.melravo.unity.notifications.analytics

import android.util.Log

import com.google.gson.Gson
import com.melravo.unity.notifications.models.NotificationConfig
import com.melravo.unity.notifications.networking.INetworkService
import com.melravo.unity.notifications.utils.RetryPolicy

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class AnalyticsTracker(private val url: String?, private val notificationConfig : NotificationConfig, private val networkService: INetworkService)  {

    private val gson = Gson()
    /**
     * SupervisorJob keeps one failed send from cancelling the scope, so later sends can still
     * launch.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    fun send(eventMap: Map<String, String>) {
        scope.launch {
            val bodyData = gson.toJson(listOf(eventMap))
            if (url.isNullOrEmpty()) {
                cacheEvent(bodyData)
            } else {
                // A new policy is built for each event from the config's four analytics timing
                // values.
                val policy = RetryPolicy(
                    minDelayMs = notificationConfig.analyticsSendingMinDelayMs,
                    maxDelayMs = notificationConfig.analyticsSendingMaxDelayMs,
                    requestTimeoutMs = notificationConfig.analyticsSendingRequestTimeoutMs,
                    retriesTimeoutMs = notificationConfig.analyticsSendingRetriesTimeoutMs
                )
                val sent = networkService.post(url, bodyData, policy)

                if (!sent) {
                    cacheEvent(bodyData)
                }
            }
        }
    }


    private fun cacheEvent(bodyData: String){
        Log.d("MelravoNotifications", "Cache event: $bodyData")
    }
}
