package com.melravo.sdk.bidding.http.util;

/**
 * An HTTP status and what it means for a bid request.
 */
public final class HttpStatusCode {
    private final int code;

    private HttpStatusCode(int code) {
        this.code = code;
    }

    public static HttpStatusCode getValue(int code) {
        return new HttpStatusCode(code);
    }

    public String getErrorMessage() {
        if (code == 204) {
            return "Bid request returned no content (HTTP 204)";
        }
        return "Bid request failed with HTTP status " + code;
    }
}
