package com.melravo.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Replaces the request's headers of each given name with the given values; a name given twice
 * keeps both values.
 */
public class OverrideHeadersInterceptor implements Interceptor {

    private final String[] keys;
    private final String[] values;

    public OverrideHeadersInterceptor(String[] keys, String[] values) {
        this.keys = keys;
        this.values = values;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder request = chain.request().newBuilder();
        for (String key : keys) {
            request.removeHeader(key);
        }
        for (int i = 0; i < keys.length; i++) {
            request.addHeader(keys[i], values[i]);
        }
        return chain.proceed(request.build());
    }
}
