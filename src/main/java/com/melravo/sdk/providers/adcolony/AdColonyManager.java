/*
 * Holds process-wide AdColony state: a one-time SDK configuration and a map from zone id to
 * callback that is used to route rewards. initialize is synchronized and guarded by an atomic
 * flag, so it configures AdColony at most once per process, setting privacy consent, a user id,
 * the child-directed flag and test mode. After a successful configure it installs the global
 * reward listener. requestInterstitial registers its callback for the zone before requesting, so a
 * later reward for that zone reaches the most recently registered callback.
 */
package com.melravo.sdk.providers.adcolony;

import ads.core.ServiceLocator;
import ads.core.SessionStore;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.util.ErrorLogger;
import app.util.SdkLogger;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyReward;
import com.melravo.sdk.mediation.Pam;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AdColonyManager {

    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    private static Map listenersByZone = new HashMap<>();

    public synchronized static void initialize(Context context, String placementId, boolean isInTestMode) {
        // The cast on the next line throws ClassCastException for a context that is not an
        // Activity.
        SdkLogger.assertTrue((context instanceof Activity), "Context must be activity!");
        Activity activity = (Activity) context;
        // The flag is set before configuring, so a second call returns here even if the first
        // configure failed.
        if (initialized.getAndSet(true)) {
            return;
        }
        SessionStore sessionStore = ServiceLocator.getService(SessionStore.class);

        SdkLogger.logDebug("AdColony initalizing...");


        String userId = getUserId(activity);
        Boolean underAge = sessionStore.isUserUnderAge();

        AdColonyAppOptions adColonyAppOptions = new AdColonyAppOptions();
                // applyPrivacyConsent returns the options object it was given, so the chained
                // setters all apply to adColonyAppOptions.
                applyPrivacyConsent(adColonyAppOptions, Pam.getInstance().getPrivacyConsent())
                .setUserID(userId)
                .setIsChildDirectedApp(underAge)
                .setTestModeEnabled(isInTestMode);

        if (!AdColony.configure(activity, adColonyAppOptions, placementId)) {

            SdkLogger.logError("AdColony failed to initialize");
            ErrorLogger logger = ServiceLocator.getService(ErrorLogger.class);
            logger.logMessage("AdColony Initialization failed");
            return;
        }

        // The reward listener is installed only after configure succeeds.
        AdColony.setRewardListener(reward -> onReward(reward));
    }

    /**
     * Rewards that are null, or whose zone has no registered callback, are dropped.
     */
    private static void dispatchReward(AdColonyReward reward) {
        if (reward == null) {
            return;
        }

        String zoneId = reward.getZoneID();
        AdColonyInterstitialCallback listener = (AdColonyInterstitialCallback)listenersByZone.get(zoneId);
        if (listener == null) {
            return;
        }
        listener.onReward(reward);
    }
    private static void onReward(AdColonyReward reward) {
        dispatchReward(reward);
    }

    static void requestInterstitial(String zoneId, AdColonyInterstitialCallback callback, String adMarkup){
        try {
            SdkLogger.logEntered();
            // A new request for the same zone replaces the earlier callback, so rewards go to the
            // latest one.
            listenersByZone.put(zoneId, callback);
            // AdColony returning false from the request is reported to the callback as
            // INIT_TIMED_OUT.
            if (!AdColony.requestInterstitial(zoneId, callback, new AdColonyAdOptions().setOption("adm", adMarkup))) {
                SdkLogger.logError("Load called but not initialized. failing load.");
                callback.onLoadFailed("INIT_TIMED_OUT");
            }
        } catch (Throwable e) {
            ServiceLocator.getService(ErrorLogger.class).logException(e);
            callback.onLoadFailed("EXCEPTION:" + e.getMessage());
        }
    }

    /**
     * NON_RESTRICTED sends consent "1" and RESTRICTED sends "0" for both GDPR and CCPA, and both
     * also mark those frameworks as required. Any other value leaves the options untouched.
     */
    private static AdColonyAppOptions applyPrivacyConsent(AdColonyAppOptions appOptions, Pam.PrivacyConsent privacyConsent) {
        switch (privacyConsent) {
            case NON_RESTRICTED:
                applyPrivacyFrameworks(appOptions);
                appOptions.setPrivacyConsentString("GDPR", "1")
                        .setPrivacyConsentString("CCPA", "1");
                break;
            case RESTRICTED:
                applyPrivacyFrameworks(appOptions);
                appOptions.setPrivacyConsentString("GDPR", "0")
                        .setPrivacyConsentString("CCPA", "0");
                break;
            default:
                //do nothing
                break;
        }

        return appOptions;
    }

    private static void applyPrivacyFrameworks(AdColonyAppOptions appOptions) {
        appOptions.setPrivacyFrameworkRequired("GDPR", true)
                .setPrivacyFrameworkRequired("CCPA", true);
    }

    /**
     * The external user id is preferred when it is non-empty. Otherwise a random UUID is stored in
     * private shared preferences on first use, so the same id is returned on later launches.
     */
    private static String getUserId(Context context) {
        String userId = Pam.getInstance().getExternalUserId();
        if (!TextUtils.isEmpty(userId)) {
            return userId;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("adcolony_prefs", 0);
        String id = sharedPreferences.getString("adcolonyUserId", null);

        if (id == null) {
            id = UUID.randomUUID().toString();
            sharedPreferences.edit().putString("adcolonyUserId", id).apply();
        }
        return id;
    }

}
