/*
 * Holds a response's HTTP status code and its body as text.
 */
package com.melravo.unity.notifications.networking

data class VolleyResponse(
        val statusCode: Int,
        val data: String
)
