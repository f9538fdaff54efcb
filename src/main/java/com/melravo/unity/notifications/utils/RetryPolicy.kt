package com.melravo.unity.notifications.utils

import kotlin.math.min
import kotlin.random.Random

/**
 * Helper class for determining whether to retry the request
 *
 * @param minDelayMs initial delay before first retry
 * @param maxDelayMs max delay before the next retry
 * @param requestTimeoutMs max time for one request
 * @param retriesTimeoutMs max time for all retries
 */
internal class RetryPolicy(
    private val minDelayMs: Long,
    private val maxDelayMs: Long,
    private val requestTimeoutMs: Long,
    private val retriesTimeoutMs: Long,
) : IRetryPolicy {

    /**
     * Elapsed time counts from construction; a new instance starts a fresh retry budget.
     */
    private val startTimeMs: Long = System.currentTimeMillis()
    private var cachedAttempt: Int? = null
    private var cachedDelayMs: Long? = null

    override fun shouldRetryOnResponse(responseCode: Int, attempt: Int): Boolean {
        return responseCode in 500..599 && !isTimeLimitReached(getNextRetryDelayMs(attempt))
    }

    override fun shouldRetryOnException(exception: Exception, attempt: Int): Boolean {
        val nextDelayMs = getNextRetryDelayMs(attempt)
        return !isTimeLimitReached(nextDelayMs)
    }

    override fun getNextRetryDelayMs(attempt: Int): Long {
        var delay = cachedDelayMs
        // Caching per attempt makes the jittered delay checked against the limit equal to the one
        // returned later.
        if (cachedAttempt == null || (attempt != cachedAttempt) || delay == null) {
            delay = calculateDelayMs(attempt)
            cachedDelayMs = delay
            cachedAttempt = attempt
        }
        return delay
    }

    private fun calculateDelayMs(attempt: Int): Long {
        // Exponential backoff with some random jitter
        val retryDelayMs = minDelayMs * (1 shl attempt)
        return (min(retryDelayMs, maxDelayMs) * Random.nextDouble(0.5, 1.0)).toLong()
    }

    private fun isTimeLimitReached(nextRetryDelayMs: Long): Boolean {
        val timeNowMs = System.currentTimeMillis()
        val totalRetryTimeMs = nextRetryDelayMs + timeNowMs - startTimeMs
        // Retry only if the wait plus one full request ends before retriesTimeoutMs.
        return (totalRetryTimeMs + requestTimeoutMs) >= retriesTimeoutMs
    }

}
