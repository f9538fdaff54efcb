/*
 * Sends a JSON POST over HttpURLConnection and packs the status, the body and the resolved URL
 * into an HttpResponse. The URL first passes through ServerUrl.resolve, so the
 * melravo.sdk.serverUrl property can redirect it. An error status still yields a response carrying
 * the error body; null comes only from an IOException.
 */
package com.melravo.sdk.bidding.http.util;

import com.melravo.sdk.bidding.http.client.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.util.ConnectionUtils;
import app.util.SdkLogger;
import app.util.ServerUrl;

public final class RequestSender {

    private RequestSender() {
    }

    /**
     * POSTs a JSON body and waits for the answer, at most timeoutMs to connect and as long again
     * to read. Returns null when the exchange fails.
     */
    public static HttpResponse post(String url, int timeoutMs, String jsonBody) {
        String target = ServerUrl.resolve(url);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(jsonBody.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // For statuses of 400 and up, getInputStream throws and the body is on the error
            // stream. getErrorStream can return null when there is no body, which is why an empty
            // string is used in that case.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new HttpResponse(status, in == null ? "" : readAll(in), target);
        } catch (IOException e) {
            SdkLogger.logError("POST " + target + " failed", e);
            return null;
        } finally {
            // Runs on success and on failure alike; connection is still null here if
            // openConnection threw.
            ConnectionUtils.disconnectQuietly(connection);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        // try-with-resources closes the stream passed in, whichever one it was.
        try (InputStream stream = in) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream. Every chunk of up to 4096 bytes is collected
            // before decoding, so a UTF-8 character split across two chunks still decodes whole.
            for (int read; (read = stream.read(buffer)) != -1; ) {
                body.write(buffer, 0, read);
            }
            return body.toString("UTF-8");
        }
    }
}
