/*
 * Sends a string body through Volley's JSON request and returns the response text without parsing
 * it, together with the HTTP status code and a cache entry built from the response headers.
 */
package com.melravo.unity.notifications.networking

import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.JsonRequest
import java.nio.charset.Charset

class VolleyRequest(
    method: Int,
    url: String,
    requestBody: String,
    listener: Response.Listener<VolleyResponse>?,
    errorListener: Response.ErrorListener?
) : JsonRequest<VolleyResponse>(method, url, requestBody, listener, errorListener) {

    override fun parseNetworkResponse(response: NetworkResponse): Response<VolleyResponse> {
        // The bytes are decoded with the charset named in the Content-Type header, or
        // PROTOCOL_CHARSET if none is given.
        val json = String(response.data,
            Charset.forName(HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET)))
        return Response.success(VolleyResponse(response.statusCode, json), HttpHeaderParser.parseCacheHeaders(response))
    }

}
