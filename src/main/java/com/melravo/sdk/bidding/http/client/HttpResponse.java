package com.melravo.sdk.bidding.http.client;

/**
 * A finished HTTP exchange: its status, its body as text and the URL it was sent to.
 */
public class HttpResponse {
    private final int status;
    private final String body;
    private final String url;

    public HttpResponse(int status, String body, String url) {
        this.status = status;
        this.body = body;
        this.url = url;
    }

    public int getStatus() {
        return status;
    }

    public String getBodyAsString() {
        return body;
    }

    public String getUrl() {
        return url;
    }
}
