package com.melravo.http;

import okhttp3.OkHttpClient;

/**
 * An HTTP client configured by HttpServiceBuilder.
 */
public class HttpService {

    private final OkHttpClient client;

    public HttpService(OkHttpClient client) {
        this.client = client;
    }
}
