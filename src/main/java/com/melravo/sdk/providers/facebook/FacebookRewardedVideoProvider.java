/*
 * Adapts an Audience Network rewarded video ad to the mediation ad interface. It follows the same
 * construction, consent and bidding steps as the interstitial adapter, but each load() registers a
 * new anonymous listener that forwards SDK events to the AdListener. The rewardGranted flag is
 * reset on each load and shared by that listener's impression and completion callbacks, so onShown
 * reaches the listener at most once per load. showAd() needs a prior load(), because the ad field
 * is only assigned there.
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
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.BidderTokenProvider;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.mediation.AdNetworkInitializationMode;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.SyncBidderTokenProvider;
import com.melravo.sdk.mediation.MediationAd;
import com.melravo.sdk.mediation.Pam;

import java.util.concurrent.atomic.AtomicBoolean;

public class FacebookRewardedVideoProvider implements MediationAd, SyncBidderTokenProvider, Proguard.KeepMethods {

    private final Context context;
    private final AppMediationSettings settings;
    private RewardedVideoAd rewardedVideoAd;
    private String bidderToken;
    private final String placementId;
    private final AdListener callback;
    private final SessionStore regionProvider;
    /**
     * The flag starts false and goes back to false in every load(); the first impression or
     * completion callback after that sets it true.
     */
    private final AtomicBoolean rewardGranted = new AtomicBoolean(false);

    public FacebookRewardedVideoProvider(final AdRequestContext settings, AdListener callback) {
        this.context = settings.getContext().getApplicationContext();
        this.placementId = settings.getUnitId();
        this.settings = settings.getSettings();
        // Initialisation happens only when the policy is construction-time; the matching load-time
        // check sits in load(), and the helper's global flag keeps the SDK initialised at most
        // once.
        initializeSDKIfNeeded(settings.getContext(), AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION);
        this.callback = callback;
        this.regionProvider = ServiceLocator.getService(SessionStore.class);
    }

    /**
     * Exposes the same version string as FacebookSdkHelper without needing an instance.
     */
    public static String getSdkVersion() {
        return FacebookSdkHelper.getSdkVersion();
    }

    private void initializeSDKIfNeeded(Context context, AdNetworkInitializationMode adNetworkInitializationMode) {
        if (adNetworkInitializationMode == this.settings.getAdNetworksInitializationPolicy()) {
            FacebookSdkHelper.initialize(context);
        }
    }

    public RewardedVideoAd createRewardedAdInstance(Context context, String placementId) {
        return new RewardedVideoAd(context, placementId);
    }

    @Override
    public void dispose() {
        // Failures while destroying the SDK ad are logged and swallowed, so disposal cannot throw
        // back into mediation.
        callback.destroy();
        try {
            if (rewardedVideoAd != null) {
                SdkLogger.logDebug("Destroying: " + rewardedVideoAd.getClass().getSimpleName());
                rewardedVideoAd.destroy();
            }
        } catch (Throwable x) {
            ServiceLocator.getService(ErrorLogger.class).logError("Failed to destroy ad", x);
        }
    }

    @Override
    public AdType getAdType() {
        return AdType.REWARDED_VIDEO;
    }

    public String getName() {
        return "Facebook";
    }

    @Override
    public String getBidderToken() {
        // Caches the first non-null token; a null result is not cached, so the SDK is asked again
        // next time.
        if (bidderToken != null) {
            return bidderToken;
        }
        return bidderToken = BidderTokenProvider.getBidderToken(context);
    }

    @Override
    public void load(Context context, String biddingPayload) {
        try {
            SdkLogger.logEntered();
            callback.onLoadCalled();
            initializeSDKIfNeeded(context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD);
            String countryCode = regionProvider.getCountryCode();
            // Restricted consent wins over country and sets the LDU option with both location
            // arguments 0. Only unrestricted US users get an empty option list; others get no
            // call.
            if (Pam.getInstance().getPrivacyConsent() == Pam.PrivacyConsent.RESTRICTED) {
                AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 0, 0);
            } else if ("US".equals(countryCode)) {
                AdSettings.setDataProcessingOptions(new String[]{});
            }

            // The reset happens before the new ad is built, so a reload after a previous show can
            // report onShown again.
            rewardGranted.set(false);
            rewardedVideoAd = createRewardedAdInstance(context, placementId);
            RewardedVideoAd.RewardedVideoAdLoadConfigBuilder builder = rewardedVideoAd.buildLoadAdConfig().
                    withAdListener(new RewardedVideoAdListener() {

                        @Override
                        public void onRewardedVideoClosed() {
                            callback.onClosed();
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            callback.onLoaded();
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            callback.onClicked();
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                            try {
                                SdkLogger.logEntered();
                                // getAndSet makes the first of impression and completion win. If
                                // the impression comes first, onShown fires there and completion
                                // only adds onRewardedVideoCompleted. If completion arrives first,
                                // it fires onShown and the later impression does nothing.
                                if (!rewardGranted.getAndSet(true)) {
                                    callback.onShown();
                                }
                            } catch (Throwable t) {
                                ServiceLocator.getService(ErrorLogger.class).logException(t);
                            }
                        }

                        @Override
                        public void onRewardedVideoCompleted() {
                            try {
                                SdkLogger.logEntered();
                                if (!rewardGranted.getAndSet(true)) {
                                    callback.onShown();
                                }
                                // Completion is forwarded every time, whichever callback delivered
                                // onShown.
                                callback.onRewardedVideoCompleted();
                            } catch (Throwable x) {
                                SdkLogger.logError("error: ", x);
                                ServiceLocator.getService(ErrorLogger.class).logException(x);
                            }
                        }

                        @Override
                        public void onError(Ad ad, AdError error) {
                            SdkLogger.logEntered("failed with code: " + error.getErrorMessage());
                            com.melravo.sdk.mediation.AdError errorCode = FacebookSdkHelper.toAdError(error.getErrorCode());
                            // The failure string is "code:message", e.g. "1001:No fill", with the
                            // mapped mediation error beside it.
                            callback.onLoadFailed(error.getErrorCode() + ":" + error.getErrorMessage(), errorCode);
                        }
                    });
            if (biddingPayload != null) {
                builder.withBid(biddingPayload);
            }
            rewardedVideoAd.loadAd(builder.build());
        } catch (Throwable x) {
            SdkLogger.logError("error:", x);
            // Setup exceptions become an INTERNAL_ERROR load failure with UNKNOWN as the error, so
            // the caller is never left waiting.
            callback.onLoadFailed(com.melravo.sdk.mediation.AdError.INTERNAL_ERROR.name(), com.melravo.sdk.mediation.AdError.UNKNOWN);
            ServiceLocator.getService(ErrorLogger.class).logError("FAILED TO LOAD", x);
        }
    }

    @Override
    public void showAd(Context context) {
        SdkLogger.logEntered();
        try {
            callback.onShowCalled();
            // An ad that is loaded but invalidated is reported as "ad expired"; one that never
            // loaded is reported as "not loaded".
            if (rewardedVideoAd.isAdLoaded()) {
                if (!rewardedVideoAd.isAdInvalidated()) {
                    rewardedVideoAd.show();
                } else {
                    callback.onShowFailed("ad expired");
                }
            } else {
                callback.onShowFailed("not loaded");
            }
        } catch (Throwable t) {
            ServiceLocator.getService(ErrorLogger.class).logError("FAILED TO SHOW", t);
            callback.onShowFailed("exception");
        }
    }

    /**
     * Differs from getName(), which returns the network name shared with the interstitial adapter.
     */
    public String name() {
        return "FacebookRewardedVideoProvider";
    }

}
