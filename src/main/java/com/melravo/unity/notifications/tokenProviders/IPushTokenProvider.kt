/*
 * Common contract for push token sources: an availability check, fetching a token and removing it.
 */
package com.melravo.unity.notifications.tokenProviders

interface IPushTokenProvider {
    fun isAvailable(): Boolean
    suspend fun register(): String
    suspend fun unregister()
}
