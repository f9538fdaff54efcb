package com.melravo.http;

import java.io.IOException;
import java.util.zip.Inflater;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.InflaterSource;
import okio.Okio;

/**
 * Inflates a response whose Content-Encoding is deflate.
 */
public class DeflateDecompressionInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        ResponseBody body = response.body();
        if (body == null || !"deflate".equalsIgnoreCase(response.header("Content-Encoding"))) {
            return response;
        }
        InflaterSource inflated = new InflaterSource(body.source(), new Inflater());
        return response.newBuilder()
                .removeHeader("Content-Encoding")
                .removeHeader("Content-Length")
                .body(ResponseBody.create(Okio.buffer(inflated), body.contentType(), -1))
                .build();
    }
}
