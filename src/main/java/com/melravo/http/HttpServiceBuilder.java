/*
 * Builds an HttpService around an OkHttp client derived from one shared base client, applying the
 * caller's options in a fixed order. build() first installs an application interceptor that
 * rethrows IOException and wraps any other exception. It then optionally swaps in a TLSv1.2 socket
 * factory and sets the redirect, timeout and proxy options. Last, it adds network interceptors
 * that add extra headers and then override User-Agent, Cache-Control and Accept-Encoding.
 */
package com.melravo.http;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpServiceBuilder {
    /**
     * Builders from newBuilder() share this client's connection pool and dispatcher, so every
     * built service reuses them.
     */
    private static final OkHttpClient CLIENT_INSTANCE = new OkHttpClient();

    public static HttpService build(
        boolean isNoCache,
        boolean isTrustAllHosts,
        boolean isFollowRedirects,
        String userAgent,
        int defaultTimeout,
        String proxyHost,
        int proxyPort,
        boolean isDecompressDeflate,
        boolean isDecompressGzip,
        String[] additionalHeadersKeys,
        String[] additionalHeadersValues) throws KeyManagementException, NoSuchAlgorithmException {
        OkHttpClient.Builder clientBuilder = CLIENT_INSTANCE.newBuilder();

        //Wrap non-IO exceptions so that callers only see IOException.
        clientBuilder.addInterceptor(chain -> {
            // Added before every other interceptor, so it is the outermost application interceptor
            // and also sees exceptions thrown by the deflate interceptor added later.
            try {
                Request request = chain.request();
                return chain.proceed(request);
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOExceptionWrapper(e);
            }
        });

        if (isTrustAllHosts) {
            setToTrustAllHosts(clientBuilder);
        }

        clientBuilder.followRedirects(isFollowRedirects);
        clientBuilder.followSslRedirects(isFollowRedirects);

        // Zero or a negative value keeps the builder's existing call timeout; a positive value
        // limits the whole call, in milliseconds.
        if (defaultTimeout > 0) {
            clientBuilder.callTimeout(defaultTimeout, TimeUnit.MILLISECONDS);
        }

        // A port outside 0 to 65535 makes InetSocketAddress throw IllegalArgumentException.
        if (proxyHost != null) {
            Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
            clientBuilder.proxy(proxy);
        }

        // An empty key array adds no extra-header interceptor; a null key array throws
        // NullPointerException here.
        if (additionalHeadersKeys.length > 0) {
            clientBuilder.addNetworkInterceptor(new AddHeadersInterceptor(additionalHeadersKeys, additionalHeadersValues));
        }

        List<String> headerKeys = new ArrayList<>();
        List<String> headerValues = new ArrayList<>();

        if (userAgent != null) {
            headerKeys.add("User-Agent");
            headerValues.add(userAgent);
        }

        // Adds two entries under the same Cache-Control key, one for each directive.
        if (isNoCache) {
            headerKeys.add("Cache-Control");
            headerValues.add("no-cache");
            headerKeys.add("Cache-Control");
            headerValues.add("no-store");
        }

        // Accept-Encoding is always set, to "identity" when neither decompression flag is on.
        headerKeys.add("Accept-Encoding");
        headerValues.add(getDecompressionHeader(isDecompressDeflate, isDecompressGzip));
        // Only deflate gets an explicit decompression interceptor here; this method adds none for
        // gzip.
        if (isDecompressDeflate) {
            clientBuilder.addInterceptor(new DeflateDecompressionInterceptor());
        }
        clientBuilder.addNetworkInterceptor(new OverrideHeadersInterceptor(headerKeys.toArray(new String[]{}),
                headerValues.toArray(new String[]{})));

        return new HttpService(clientBuilder.build());
    }


    /**
     * The context uses the platform default X509 trust manager from defaultTrustManager, so
     * servers are checked against the default trust store; the null key manager array means no
     * client certificate is offered.
     */
    private static void setToTrustAllHosts(OkHttpClient.Builder clientBuilder) throws NoSuchAlgorithmException, KeyManagementException {
        final X509TrustManager trustManager = defaultTrustManager();

        final SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
        sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
        final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
        clientBuilder.sslSocketFactory(sslSocketFactory, trustManager);
    }

    /**
     * Initialising with a null KeyStore loads the platform default trust anchors; a
     * KeyStoreException and the lack of any X509TrustManager both surface as
     * KeyManagementException.
     */
    private static X509TrustManager defaultTrustManager() throws NoSuchAlgorithmException, KeyManagementException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        try {
            factory.init((KeyStore) null);
        } catch (KeyStoreException e) {
            throw new KeyManagementException(e);
        }
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        throw new KeyManagementException("No X509TrustManager available");
    }

    /**
     * The four branches cover every flag combination, so the empty initial value is never
     * returned; for example, deflate alone yields "deflate" and both flags yield "gzip,deflate".
     */
    private static String getDecompressionHeader(boolean isDecompressDeflate, boolean isDecompressGzip) {
        String decompressionHeader = "";
        if (isDecompressDeflate && isDecompressGzip) {
            decompressionHeader = "gzip,deflate";
        } else if (!isDecompressDeflate && !isDecompressGzip) {
            decompressionHeader = "identity";
        } else if (isDecompressDeflate) {
            decompressionHeader = "deflate";
        } else if (isDecompressGzip) {
            decompressionHeader = "gzip";
        }
        return decompressionHeader;
    }
}
