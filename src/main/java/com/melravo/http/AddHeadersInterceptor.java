package com.melravo.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds each header to the request, beside any of the same name; keys[i] goes with values[i].
 */
public class AddHeadersInterceptor implements Interceptor {

    private final String[] keys;
    private final String[] values;

    public AddHeadersInterceptor(String[] keys, String[] values) {
        this.keys = keys;
        this.values = values;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder request = chain.request().newBuilder();
        for (int i = 0; i < keys.length; i++) {
            request.addHeader(keys[i], values[i]);
        }
        return chain.proceed(request.build());
    }
}
