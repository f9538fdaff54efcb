/*
 * Supplies the device advertising id and its limit-ad-tracking flag, starting from values saved in
 * SessionStore and refreshing them on a background thread. On devices whose manufacturer is
 * "Amazon" that thread reads secure settings; elsewhere it asks the Play services client. It then
 * writes the result into the atomic fields and saves it back to the store. A latch makes
 * getAdvertisingId wait, for at most five seconds, until a stored id is found or the load ends, so
 * start should run before the getters.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import ads.core.ServiceLocator;
import ads.core.SessionStore;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class AdvertisingIdProvider implements AdvertisingIdSource {
    /**
     * Flipped by the first getAdvertisingId call so that the id is written to the debug log only
     * once.
     */
    private AtomicBoolean fetched;
    private AtomicReference advertisingId;

    {
        fetched = new AtomicBoolean(false);
        // Initial id, reported until a stored or loaded id replaces it.
        String idfa = "00000000-0000-0000-0000-00000000000";
        advertisingId = new AtomicReference(idfa);
    }

    /**
     * Reported as true until start seeds it from the store.
     */
    private AtomicBoolean limitTracking = new AtomicBoolean(true);
    private final SessionStore sessionStore;
    private final Context context;

    public AdvertisingIdProvider(final Context context, final SessionStore sessionStore) {
        this.context = context;
        this.sessionStore = sessionStore;
    }

    @Override
    public String getAdvertisingId() {
        try {
            // Wait at most 5 seconds for the id to be loaded
            readyLatch.await(5L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            SdkLogger.logWarning("Interrupted", e);
        }

        // await's result is ignored, so after a timeout this returns whatever is current, for
        // example the initial id when nothing is stored and the load takes longer than five
        // seconds.
        String id = (String) advertisingId.get();
        // getAndSet keeps the log line to a single call even when several threads race here.
        if (!fetched.getAndSet(true)) {
            SdkLogger.logDebug("*** EXTRACTED IDFA: " + id);
        }

        return id;
    }

    @Override
    public boolean isLimitAdTrackingEnabled() {
        return limitTracking.get();
    }

    private AdIdInfo queryGoogleAdId(Context context) {
        try {
            // Throws ClassNotFoundException when the Play services ads library is absent, which
            // the first catch handles.
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            String idSource = adInfo.getId();
            if (idSource == null) {
                // A null id is logged but still returned, and loadAdId then stores it.
                ServiceLocator.getService(ErrorLogger.class).logException(new Exception("can't get IDFA"));
            }

            return new AdIdInfo(adInfo.isLimitAdTrackingEnabled(), idSource);
        } catch (ClassNotFoundException e) {
            ServiceLocator.getService(ErrorLogger.class).logError("exception while trying to get IDFA. Verify that you have play-services-ads dependency!", e);
        } catch (Throwable e) {
            ServiceLocator.getService(ErrorLogger.class).logError("exception while trying to get IDFA", e);
        }

        // Used when the lookup fails: tracking is not limited and the current id is kept.
        return new AdIdInfo(false, (String) advertisingId.get());
    }

    /**
     * Released once, either by a cached id in start or when the load thread ends. Later countDown
     * calls are no-ops.
     */
    private CountDownLatch readyLatch;

    {
        // A count of one means the first countDown releases every waiting getter at once.
        this.readyLatch = new CountDownLatch(1);
    }

    @Override
    public void start() {
        String storedAdvertisingId = sessionStore.getAdvertisingId();
        boolean storedLimitTracking = sessionStore.isLimitAdTracking();
        // limitTracking is seeded from the stored flag, and the loaded value is written back to
        // it.
        limitTracking.set(storedLimitTracking);
        // With a stored id, getters return immediately with it while the background refresh
        // continues.
        if (storedAdvertisingId != null) {
            advertisingId.set(storedAdvertisingId);
            readyLatch.countDown();
        }
        // The load thread starts even when a stored id exists, so every start refreshes the saved
        // values.
        Thread idfaThread = new Thread() {
            @Override
            public void run() {
                try {
                    long start = System.currentTimeMillis();
                    loadAdId(context);
                    long end = System.currentTimeMillis();

                    SdkLogger.logDebug("Ad id extracted after " + (end - start) + "ms");

                    String id = (String) advertisingId.get();
                    sessionStore.setAdvertisingId(id);
                    // The store is written only after loadAdId has set both fields, so the saved
                    // id and flag come from the same lookup.
                    sessionStore.setLimitAdTracking(limitTracking.get());

                    sessionStore.save();
                } finally {
                    // Runs in finally so waiting getters are released even if loading or saving
                    // throws.
                    readyLatch.countDown();
                }
            }
        };
        idfaThread.start();
    }

    /**
     * Carries one lookup result; loadAdId reads limitAdTracking directly as a field.
     */
    private class AdIdInfo {
        private boolean limitAdTracking;
        private String adId;

        public AdIdInfo(boolean limitAdTracking, String adId) {
            this.limitAdTracking = limitAdTracking;
            this.adId = adId;
        }

        public String getAdId() {
            return adId;
        }
    }

    /**
     * Reads the id and tracking flag from secure settings. A missing limit_ad_tracking setting
     * counts as not limited. A null id or any failure keeps the current id.
     */
    private AdIdInfo queryAmazonAdId(Context context) {
        String resId = (String) advertisingId.get();

        boolean limitTracking = false;

        try {
            ContentResolver cr = context.getContentResolver();
            try {
                // Any nonzero value of the setting means tracking is limited.
                limitTracking = Settings.Secure.getInt(cr, "limit_ad_tracking") != 0;
            } catch (Settings.SettingNotFoundException ignored) {
                //ignored
            }

            String extracted = Settings.Secure.getString(cr, "advertising_id");
            SdkLogger.logDebug("Extracted amazon id: " + extracted);
            if (extracted != null) {
                resId = extracted;
            }
        } catch (Throwable e) {
            //ignored
        }

        return new AdIdInfo(limitTracking, resId);
    }

    private void loadAdId(Context context) {
        AdIdInfo info;
        // The manufacturer must match "Amazon" exactly, including case.
        if ("Amazon".equals(Build.MANUFACTURER)) {
            info = queryAmazonAdId(context);
        } else {
            info = queryGoogleAdId(context);
        }
        // Copies the flag first, then the id, into the shared atomics that the getters read.
        limitTracking.set(info.limitAdTracking);
        advertisingId.set(info.getAdId());
    }

}
