/*
 * Contract for deciding, per attempt, whether to retry a failed request and how long to wait.
 */
package com.melravo.unity.notifications.utils

interface IRetryPolicy {
    fun shouldRetryOnResponse(responseCode: Int, attempt: Int): Boolean
    fun shouldRetryOnException(exception: Exception, attempt: Int): Boolean
    fun getNextRetryDelayMs(attempt: Int): Long
}
