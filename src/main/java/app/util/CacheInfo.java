/*
 * Keeps an ETag and an expiry time in milliseconds for one cache file and stores them as a single
 * "etag,expiry" line. readFromFile resets both to null and 0 when the file cannot be read, and
 * deletes the file when its contents do not parse; a zero expiry makes isExpired report true.
 * writeToFile stores a null etag as the text "null", and readFromFile maps that back to null.
 */
package app.util;

import java.io.IOException;
import java.util.Locale;

public class CacheInfo {
    private String etag;
    private long expirationTs;
    private String cacheFilePath;

    public CacheInfo(String cacheFilePath) {
        this.cacheFilePath = cacheFilePath;
    }

    public void deleteCacheFile() {
        FileUtils.delete(cacheFilePath);
    }

    public String getEtag() {
        return etag;
    }

    public long getExpirationTs() {
        return expirationTs;
    }

    public boolean hasEtag() {
        return etag != null;
    }

    public boolean isExpired() {
        final long now = System.currentTimeMillis();
        return expirationTs < now;
    }

    public void readFromFile() {
        final String text;
        try {
            text = FileUtils.read(cacheFilePath);
        } catch (IOException e) {
            etag = null;
            expirationTs = 0;
            return;
        }
        // For example, "abc,5000" gives etag "abc" and expiry 5000; an etag containing a comma
        // splits into more than two parts, so the file is treated as corrupt.
        final String[] parts = text.split(",");
        if (parts.length != 2) {
            deleteCacheFile();
            etag = null;
            expirationTs = 0;
            return;
        }
        etag = parts[0];
        if (etag.equals("null")) {
            etag = null;
        }
        try {
            expirationTs = Long.valueOf(parts[1]);
        } catch (NumberFormatException e) {
            SdkLogger.logError("Got invalid expiration time: " + parts[1]);
            expirationTs = 0;
            deleteCacheFile();
        }
    }

    public void setExpirationTs(long expirationTs) {
        this.expirationTs = expirationTs;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public void writeToFile() throws IOException {
        final String text = String.format(Locale.ENGLISH, "%s,%d", etag, expirationTs);
        FileUtils.write(cacheFilePath, text);
    }

    @Override
    public String toString() {
        return "CacheInfo{" +
                "etag='" + etag + '\'' +
                ", expirationTs=" + expirationTs +
                '}';
    }
}
