/*
 * Loads the mediation instructions JSON over HTTP and keeps a two-file disk cache: one file holds
 * the body, the other holds CacheInfo with the expiry time and ETag. fetch returns the cached body
 * while it is unexpired. Otherwise it asks the server with If-None-Match, reuses the cached body
 * on 304 and stores the new body and expiry on 200. On any failure it returns the cached body as a
 * stale response, or throws if there is none. An ExponentialBackoff shared across calls blocks
 * network attempts after failures and is reset after each success.
 */
package com.melravo.sdk.mediation;

import android.os.Build;

import ads.core.ServiceLocator;
import ads.core.SessionStore;
import app.util.AdvertisingIdSource;
import app.util.CacheInfo;
import app.util.ConnectionUtils;
import app.util.DeviceInfo;
import app.util.ErrorLogger;
import app.util.ExponentialBackoff;
import app.util.FileUtils;
import app.util.SdkLogger;
import app.util.ServerUrl;
import app.util.StringSplitter;
import app.util.StringUtils;
import app.util.ThreadUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class MediationInstructionsFetcher {
    private final SessionStore installTimeSource;
    private final DeviceInfo deviceInfo;
    private final AdvertisingIdSource advertisingIdSource;
    private final String cacheDirectory;
    private final String bodyCacheFile;
    private final String headerCacheFile;

    private final String instructionsPath = "/pam/mediation_instructions/";
    private final ExponentialBackoff backoff;
    private final int bufferSize = 1024;

    MediationInstructionsFetcher(SessionStore sessionStore,
                                 AdvertisingIdSource advertisingIdSource,
                                 DeviceInfo deviceInfo) {
        this.installTimeSource = sessionStore;
        this.advertisingIdSource = advertisingIdSource;
        this.deviceInfo = deviceInfo;
        // Both cache files sit in the same directory, so storeResponse only needs to create
        // cacheDirectory before writing them.
        String basePath = FileUtils.joinPath(deviceInfo.getCacheDirPath(), instructionsPath);
        bodyCacheFile = FileUtils.joinPath(basePath, "F10");
        headerCacheFile = FileUtils.joinPath(basePath, "C10");
        cacheDirectory = basePath;
        backoff = new ExponentialBackoff(10, 600);
    }

    /**
     * Result of a fetch; headers is null whenever the body came from the disk cache rather than
     * from the network.
     */
    public static class FetchResponse {
        private final Map headers;
        private final String body;
        private final int statusCode;

        FetchResponse(Map headers, String body, int statusCode) {
            this.headers = headers;
            this.body = body;
            this.statusCode = statusCode;
        }

        /**
         * With no header map an empty list is returned; with a map, a missing key yields null,
         * which extractHeader treats as a missing header.
         */
        List getHeader(String key) {
            if (this.headers == null) {
                return new LinkedList();
            }
            return (List) this.headers.get(key);
        }

        boolean hasHeaders() {
            return this.headers != null;
        }

        public String getBody() {
            return this.body;
        }
    }

    /**
     * Shared by every failure path. With a cached body the caller gets it as a 200 response
     * without headers, so the provider skips geo headers. Without one, a RuntimeException wraps
     * the cause, which RetryingMediationLoader catches to schedule a retry.
     */
    private FetchResponse returnStaleOrThrow(String body, Exception e) {
        SdkLogger.logWarning("Error fetching from the network: " + e.getMessage(), e);
        if (body == null) {
            String message = "Failed fetching from the network, and local cache does not exist. :" + e.getMessage();
            SdkLogger.logError("No cached version, Re-throwing the error");
            throw new RuntimeException(message, e);
        } else {
            SdkLogger.logDebug("Returning a stale, valid, cached response.");
            return new FetchResponse(null, body, HttpURLConnection.HTTP_OK);
        }
    }

    /**
     * Finds the first comma-separated directive starting with max-age= and returns its number of
     * seconds, e.g. "public, max-age=300" yields 300. A missing header, no max-age directive, or
     * an empty, extra-part or non-numeric value all give 0. With 0 the new cache entry expires at
     * once but keeps its ETag for revalidation.
     */
    private int parseMaxAge(String header) {
        if (StringUtils.isNullOrEmpty(header)) {
            return 0;
        }
        List<String> split = StringSplitter.create(",").enableTrim().enableSkipEmpty().split(header);
        for (String str : split) {
            if (str.startsWith("max-age=")) {
                List<String> keyAndValue = StringSplitter.create("=").enableTrim().enableSkipEmpty().split(str);
                if (keyAndValue.size() != 2) {
                    SdkLogger.logWarning("wrong cache format: " + str);
                    return 0;
                }
                try {
                    return Integer.valueOf(keyAndValue.get(1));
                } catch (NumberFormatException e) {
                    SdkLogger.logWarning("wrong cache format: " + str);
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * Rewrites the header file with expiry 0 and leaves the body file, so the next fetch still
     * finds a cache but skips the unexpired shortcut. If the write fails, both files are deleted
     * instead.
     */
    public void expireCache() {
        try {
            CacheInfo cacheInfo = new CacheInfo(headerCacheFile);
            cacheInfo.setExpirationTs(0);
            cacheInfo.writeToFile();
        } catch (IOException e) {
            SdkLogger.logError("Error writing cache", e);
            deleteCache();
        }
    }

    public FetchResponse fetch() {
        //region prepare_url_&_check_cache
        String url = String.format("%s%s?appId=%s&mivc=%s&avc=%s&pid=%s&p=android&idfa=%s&pv=%s&dpv=%s&lat=%s&pc=%s&u=%s&arch=%s&ncpus=%s&ram=%s",
                ServerUrl.resolve("https://mediation-config.example/"),
                "mi",
                Pam.getInstance().getAppId(),
                "10",
                deviceInfo.getVersionCode(),
                deviceInfo.getPackageName(),
                advertisingIdSource.getAdvertisingId(),
                Pam.getInstance().getPamSdkVersion(),
                Build.VERSION.SDK_INT,
                advertisingIdSource.isLimitAdTrackingEnabled(),
                Pam.getInstance().getPrivacyConsent().name(),
                urlEncode(Pam.getInstance().getExternalUserId()),
                ThreadUtils.cpuAbi,
                deviceInfo.getProcessorCount(),
                deviceInfo.getTotalMemory());
        logMessage("got request for: " + url);

        CacheInfo cacheInfo = null;
        String cacheBody = null;
        // Both files must exist. A read error deletes them so a broken pair is not read again, and
        // the fetch continues as if no cache existed.
        if (hasCache()) {
            try {
                cacheInfo = new CacheInfo(headerCacheFile);
                cacheInfo.readFromFile();
                cacheBody = FileUtils.read(bodyCacheFile);
            } catch (IOException e) {
                SdkLogger.logError("Could not read from cache, or cache is invalid. deleting cache.");
                deleteCache();
                cacheInfo = null;
                cacheBody = null;
            }
        }

        String etag = null;
        if (cacheInfo != null) {
            // An unexpired cache is returned without touching the network or the backoff.
            if (!cacheInfo.isExpired()) {
                logMessage("returning cached response.");
                return new FetchResponse(null, cacheBody, HttpURLConnection.HTTP_OK);
            }
            if (SdkLogger.isDebugEnabled()) {
                long now = System.currentTimeMillis();
                long et = cacheInfo.getExpirationTs();
                SdkLogger.logDebug(String.format(Locale.ENGLISH, "cache exists, but expired: %s now is %s (%.1f seconds ago)", et, now, (now - et) / 1000f));
            }
            // Only an expired cache supplies its ETag, letting the server answer 304 instead of
            // resending the body.
            if (cacheInfo.hasEtag()) {
                logMessage("using etag: " + cacheInfo.getEtag());
                etag = cacheInfo.getEtag();
            }
        }
        //endregion

        if (!backoff.isReady()) {
            // While backing off, no request is made and no further failure is recorded; the caller
            // gets the cached body or an exception.
            return returnStaleOrThrow(cacheBody, new RuntimeException("Server calls on backoff"));
        }

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("X-Device-Model", urlEncode(Build.MODEL));
            conn.setRequestProperty("X-Device-Manufacturer", urlEncode(Build.MANUFACTURER));
            conn.setRequestProperty("X-Install-Time", String.valueOf(installTimeSource.getInstallTime()));

            if (etag != null) {
                conn.setRequestProperty("If-None-Match", etag);
            }

            int statusCode = conn.getResponseCode();
            logMessage("Got response: " + statusCode);

            // Any status other than 200 and 304 becomes an IOException, so the catch records a
            // backoff failure and falls back to the cache.
            if (statusCode != HttpURLConnection.HTTP_NOT_MODIFIED && statusCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("Got error response: " + statusCode);
            }

            String body;
            if (statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                // A 304 means the cached body is still current; it is stored again below only to
                // refresh expiry and ETag from this response's headers.
                body = cacheBody;
            } else {
                SdkLogger.assertTrue(statusCode == HttpURLConnection.HTTP_OK);
                byte[] buffer = new byte[bufferSize];
                body = FileUtils.read(conn.getInputStream(), buffer);
            }

            logMessage("saving to local cache");
            storeResponse(conn, body);
            backoff.reset();
            // Headers are taken from the live connection before the finally block disconnects it;
            // these are the only responses that carry geo headers.
            return new FetchResponse(conn.getHeaderFields(), body, statusCode);
        } catch (Exception e) {
            // Every exception, including the IOException for a bad status, counts as one backoff
            // failure before the fallback.
            backoff.recordFailure();
            return returnStaleOrThrow(cacheBody, e);
        } finally {
            ConnectionUtils.disconnectQuietly(conn);
        }
    }

    private void storeResponse(HttpURLConnection conn, String body) {
        if (body == null || conn == null) {
            return;
        }
        FileUtils.mkdir(cacheDirectory, true);

        String newEtag = conn.getHeaderField("ETag");
        int seconds = 0;
        // Cache-Control takes precedence; X-piq-cache-control is read only when Cache-Control is
        // absent.
        String cacheControl = conn.getHeaderField("Cache-Control");
        if (cacheControl == null) {
            cacheControl = conn.getHeaderField("X-piq-cache-control");
        }
        seconds = parseMaxAge(cacheControl);
        CacheInfo cacheInfo = new CacheInfo(headerCacheFile);
        long now = System.currentTimeMillis();
        // Multiplying by 1000L makes the product long, e.g. max-age=300 gives an expiry 300000 ms
        // after now.
        long expirationTs = seconds*1000L + now;

        cacheInfo.setExpirationTs(expirationTs);
        // The ETag from this response replaces the old one and is null when the server sent none.
        cacheInfo.setEtag(newEtag);
        try {
            logMessage("caching response with following cache-info:" + cacheInfo +" " + ((expirationTs-now)/1000) + " seconds from now.");
            cacheInfo.writeToFile();
            // The header file is written before the body; a failure in either write deletes both
            // files, so hasCache never sees a half-written pair.
            FileUtils.write(bodyCacheFile, body);
        } catch (IOException e) {
            SdkLogger.logError("Error writing cache", e);
            deleteCache();
        }
    }

    private boolean hasCache() {
        return FileUtils.exists(bodyCacheFile) && FileUtils.exists(headerCacheFile);
    }

    private void deleteCache() {
        SdkLogger.logDebug("deleting cache ");
        FileUtils.deleteAll(bodyCacheFile, headerCacheFile);
    }

    /**
     * A null content, such as a user id that was never set, is encoded as empty.
     */
    private String urlEncode(String content) {
        try {
            return URLEncoder.encode(content == null ? "" : content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            ServiceLocator.getService(ErrorLogger.class).logException(e);
            return "N/A";
        }
    }

    private void logMessage(String message) {
        SdkLogger.logDebug(message);
    }
}
