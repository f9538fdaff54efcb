/*
 * Static helpers shared by both Admob providers: one-time SDK start-up, the under-age consent tag,
 * mapping SDK error codes, building AdMob and Ad Manager requests, fetching a bidder token, and
 * reading the SDK version. The only shared state is the initialized flag, which lets initialize
 * run its body once per process no matter how many providers call it. The request builders
 * re-apply the under-age tag on every load, so a change in the session's under-age flag takes
 * effect for later requests.
 */
package com.melravo.sdk.providers.admob;

import ads.core.ServiceLocator;
import ads.core.SessionStore;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.query.QueryInfoGenerationCallback;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.Pam;
import com.melravo.sdk.mediation.UsPrivacyHelper;

import app.util.ErrorLogger;
import app.util.SdkLogger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public abstract class AdmobSdkHelper {

    /**
     * getAndSet makes the check-and-mark atomic, so among threads calling initialize concurrently
     * only the first one runs the body.
     */
    static AtomicBoolean initialized = new AtomicBoolean(false);

    public static void initialize(Context context) {
        // With two providers constructed in a row, the first call sees false and initializes; the
        // second sees true and does nothing.
        if (!initialized.getAndSet(true)) {
            // The under-age tag is applied before MobileAds.initialize, so the SDK starts with the
            // current configuration.
            applyUnderAgeConsent(context);
            MobileAds.initialize(context);
        }
    }


    /**
     * The tag follows the session's under-age flag: under age gives 1, otherwise 0. The
     * configuration is rebuilt only when its current tag differs, and left alone when no
     * configuration is available.
     */
    static void applyUnderAgeConsent(Context context) {
        SessionStore sessionStore = ServiceLocator.getService(SessionStore.class);
        boolean userUnderAge = sessionStore.isUserUnderAge();
        int tagForUnderAgeOfConsent =  (userUnderAge ? 1: 0);
        RequestConfiguration requestConfiguration = MobileAds.getRequestConfiguration();
        if (requestConfiguration != null) {
            if (requestConfiguration.getTagForUnderAgeOfConsent() != tagForUnderAgeOfConsent) {
                MobileAds.setRequestConfiguration(
                        MobileAds.getRequestConfiguration().toBuilder().setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent).build());

            }
        }
    }


    /**
     * Only the four listed SDK codes have a matching AdError; every other code, including ones
     * added later, returns UNKNOWN.
     */
    static AdError toAdError(int errorCode) {
        switch (errorCode) {
        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
            return AdError.INTERNAL_ERROR;

        case AdRequest.ERROR_CODE_INVALID_REQUEST:
            return AdError.INVALID_REQUEST;

        case AdRequest.ERROR_CODE_NO_FILL:
            return AdError.NO_FILL;

        case AdRequest.ERROR_CODE_NETWORK_ERROR:
            return AdError.NETWORK_ERROR;

        }
        return AdError.UNKNOWN;
    }

    static AdRequest buildAdRequest(Context context, AppMediationSettings settings, String adMarkup) {
            AdRequest.Builder builder = new AdRequest.Builder();
            // There are three outcomes: RESTRICTED consent adds "npa" "1" and "rdp" 1; otherwise
            // the feature flag adds "npa" "0" and "rdp" 0; with neither, no extras bundle is
            // added.
            if (Pam.getInstance().getPrivacyConsent() == Pam.PrivacyConsent.RESTRICTED) {
                Bundle limitedAdsExtras = new Bundle();
                limitedAdsExtras.putString ("npa", "1");
                limitedAdsExtras.putInt ("rdp", 1);
                builder.addNetworkExtrasBundle(AdMobAdapter.class, limitedAdsExtras);
            } else {
                if (settings.getFeatureAlwaysReportAdmobPrivacy()) {
                    Bundle notLimitedAdsExtras = new Bundle();
                    notLimitedAdsExtras.putString ("npa", "0");
                    notLimitedAdsExtras.putInt ("rdp", 0);
                    builder.addNetworkExtrasBundle(AdMobAdapter.class, notLimitedAdsExtras);
                }
            }
            // This is called on each build so the request configuration reflects the session's
            // current under-age flag before the load.
            applyUnderAgeConsent(context);

            // A null markup leaves the ad string unset; a non-null markup is passed through
            // unchanged.
            if (adMarkup != null) {
                builder.setAdString(adMarkup);
            }

        return builder.build();
    }

    static AdManagerAdRequest buildAdManagerRequest(Context context, String adMarkup) {
        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
        Bundle extras = new Bundle();
        // The string is logged and then put into the extras unchanged, whatever value the helper
        // returns.
        String IABUSPrivacy_String = UsPrivacyHelper.getUsPrivacyString();
        SdkLogger.logDebug("GAM CCPA iab privacy string: " + IABUSPrivacy_String);

        extras.putString("IABUSPrivacy_String", IABUSPrivacy_String);
        // Only "npa" is set for restricted consent here; unlike buildAdRequest, "rdp" is never
        // added and no feature flag is consulted.
        if (Pam.getInstance().getPrivacyConsent() == Pam.PrivacyConsent.RESTRICTED) {
            extras.putString("npa", "1");
        }
        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);

        applyUnderAgeConsent(context);

        return builder.build();

    }

    /**
     * Turns the asynchronous QueryInfo.generate into a blocking call: the callback fills an
     * AtomicReference and releases a latch that this thread waits on.
     */
    public static String fetchBidderToken(Context context, AdFormat adFormat) {

        AtomicReference<String> query = new AtomicReference<>();

        CountDownLatch latch = new CountDownLatch(1);

        QueryInfo.generate(
                context,
                adFormat,
                new AdRequest.Builder().build(),
                new QueryInfoGenerationCallback() {

                    @Override
                    public void onSuccess(QueryInfo queryInfo) {
                        super.onSuccess(queryInfo);
                        query.set(queryInfo.getQuery());
                        // Both callbacks count down, so the waiting thread wakes at once on either
                        // outcome; on failure the reference stays null.
                        latch.countDown();
                    }
                    @Override
                    public void onFailure(String error) {
                        super.onFailure(error);
                        latch.countDown();
                    }
                });

        // Blocks for at most 10 seconds; returns null if no token arrived in time
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException exception) {
            ErrorLogger errorLogger = ServiceLocator.getService(ErrorLogger.class);
            errorLogger.logException(exception);
        }

        return query.get();
    }

    public static String getVersion() {
        try {
            return MobileAds.getVersion().toString();
        } catch (Throwable throwable) {
            return "unknown";
        }
    }
}
