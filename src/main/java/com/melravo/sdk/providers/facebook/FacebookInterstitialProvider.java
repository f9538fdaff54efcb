/*
 * Adapts an Audience Network interstitial to the mediation ad interface by forwarding each SDK
 * callback to an AdListener. The constructor captures the application context, unit id and
 * settings, and may initialise the SDK when the policy says so. load() applies data-processing
 * options, builds a fresh InterstitialAd with this object as its listener and starts loading.
 * showAd() and dispose() act on whichever instance the latest load() created. If showAd() runs
 * before any load(), the field is still null, so the NullPointerException lands in the catch and
 * the caller gets onShowFailed("exception").
 */
package com.melravo.sdk.providers.facebook;

import ads.AdListener;
import ads.core.ServiceLocator;
import ads.core.SessionStore;

import android.content.Context;

import app.timeout.AdRequestContext;
import app.util.ErrorLogger;
import app.util.SdkLogger;

import com.facebook.ads.Ad;
import com.facebook.ads.AdSettings;
import com.facebook.ads.BidderTokenProvider;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdNetworkInitializationMode;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.SyncBidderTokenProvider;
import com.melravo.sdk.mediation.MediationAd;
import com.melravo.sdk.mediation.Pam;

public class FacebookInterstitialProvider implements MediationAd, SyncBidderTokenProvider, InterstitialAdListener, Proguard.KeepMethods {
    private final Context context;
    private final AppMediationSettings settings;
    private final AdListener callback;
    private InterstitialAd interstitialAd;
    private String bidderToken;
    private final String placementId;
    private final SessionStore regionProvider;

    public FacebookInterstitialProvider(AdRequestContext settings, AdListener callback) {
        // The application context is stored because the bidder token lookup can happen long after
        // the requesting Activity is gone; the raw context is still what gets passed to SDK
        // initialisation.
        this.context = settings.getContext().getApplicationContext();
        this.placementId = settings.getUnitId();
        this.settings = settings.getSettings();
        this.callback = callback;
        initializeSDKIfNeeded(settings.getContext(), AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION);
        this.regionProvider = ServiceLocator.getService(SessionStore.class);
    }

    /**
     * Only the call whose mode equals the configured policy initialises anything, so the
     * constructor and load() can both call this and at most one of them acts. FacebookSdkHelper
     * also keeps a process-wide flag, so a second provider never initialises the SDK twice.
     */
    private void initializeSDKIfNeeded(Context context, AdNetworkInitializationMode adNetworkInitializationMode) {
        if (adNetworkInitializationMode == this.settings.getAdNetworksInitializationPolicy()) {
            FacebookSdkHelper.initialize(context);
        }
    }

    public InterstitialAd createInterstitialAdInstance(Context context, String placementId) {
        return new InterstitialAd(context, placementId);
    }

    @Override
    public void dispose() {
        // The listener is torn down first, and any failure while destroying the SDK ad is only
        // logged, so dispose() never throws.
        callback.destroy();
        try {
            if (interstitialAd != null) {
                SdkLogger.logDebug("Destroying: " + interstitialAd.getClass().getSimpleName());
                interstitialAd.destroy();
            }
        } catch (Throwable x) {
            ServiceLocator.getService(ErrorLogger.class).logError("FAILED_DESTROYING_ADD", x);
        }
    }

    @Override
    public AdType getAdType() {
        return AdType.INTERSTITIAL;
    }

    public String getName() {
        return "Facebook";
    }

    @Override
    public String getBidderToken() {
        // The first non-null token is cached for this provider's lifetime; if the SDK returns
        // null, the next call asks it again.
        if (bidderToken != null) {
            return bidderToken;
        }
        return bidderToken = BidderTokenProvider.getBidderToken(context);
    }

    @Override
    public void load(Context context, String bidPayload) {
        try {
            SdkLogger.logEntered();
            callback.onLoadCalled();
            initializeSDKIfNeeded(context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD);

            String countryCode = regionProvider.getCountryCode();
            // Restricted consent takes precedence over country: it sets the LDU option with both
            // location arguments 0. An unrestricted US user gets an empty option list, and any
            // other country leads to no call at all.
            if (Pam.getInstance().getPrivacyConsent() == Pam.PrivacyConsent.RESTRICTED) {
                AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 0, 0);
            } else if ("US".equals(countryCode)) {
                AdSettings.setDataProcessingOptions(new String[]{});
            }

            // Every load replaces the field with a new SDK instance, so a later showAd() only sees
            // the newest ad.
            interstitialAd = createInterstitialAdInstance(context, placementId);
            final InterstitialAd.InterstitialAdLoadConfigBuilder builder = interstitialAd.buildLoadAdConfig().withAdListener(FacebookInterstitialProvider.this);
            // A null payload means a plain waterfall load; a non-null one is handed to the SDK as
            // the bid to fill.
            if (bidPayload != null) {
                builder.withBid(bidPayload);
            }
            interstitialAd.loadAd(builder.build());
        } catch (Throwable x) {
            SdkLogger.logError("error:", x);
            ServiceLocator.getService(ErrorLogger.class).logError("FAILED TO LOAD", x);
            // Any exception during setup is reported as a load failure, so the caller still gets a
            // terminal load event.
            callback.onLoadFailed(AdError.INTERNAL_ERROR.name(), AdError.UNKNOWN);
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        callback.onClicked();
    }

    @Override
    public void onAdLoaded(Ad ad) {
        callback.onLoaded();
    }

    @Override
    public void onError(Ad ad, com.facebook.ads.AdError error) {
        SdkLogger.logEntered("failed with code: " + error.getErrorMessage());
        AdError errorCode = FacebookSdkHelper.toAdError(error.getErrorCode());
        // The provider error string joins code and message, e.g. code 1001 with message "No fill"
        // gives "1001:No fill" together with NO_FILL from the mapping.
        String providerError = error.getErrorCode() + ":" + error.getErrorMessage();
        callback.onLoadFailed(providerError, errorCode);
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        callback.onClosed();
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        callback.onOpened();
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        callback.onImpression();
    }

    @Override
    public void showAd(Context context) {
        SdkLogger.logEntered();
        try {
            callback.onShowCalled();
            // The loaded check comes first, so an ad that never loaded reports "not loaded" even
            // if the SDK would also call it invalidated.
            if (interstitialAd.isAdLoaded()) {
                if (!interstitialAd.isAdInvalidated()) {
                    interstitialAd.show();
                } else {
                    callback.onShowFailed("ad expired");
                }
            } else {
                callback.onShowFailed("not loaded");
            }
        } catch (Throwable x) {
            SdkLogger.logError("error:", x);
            ServiceLocator.getService(ErrorLogger.class).logError("FAILED TO SHOW", x);
            callback.onShowFailed("exception");
        }
    }
}
