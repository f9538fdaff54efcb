/*
 * Adapts AdColony interstitial and rewarded ads to the mediation ad interface and forwards
 * AdColony callbacks to an AdListener. AdColony is initialized through AdColonyManager, either in
 * the constructor or on the first load, as the app's initialization policy selects. load registers
 * a callback that stores the filled interstitial, and showAd later checks that ad for expiry and
 * connectivity before showing it. Rewards come in through AdColonyManager's global reward
 * listener, which routes them to the callback registered for the zone. getBidderToken blocks for
 * up to ten seconds while AdColony collects signals.
 */
package com.melravo.sdk.providers.adcolony;

import ads.AdListener;
import ads.core.ServiceLocator;

import android.content.Context;

import app.timeout.AdRequestContext;
import app.util.ErrorLogger;
import app.util.SdkLogger;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonySignalsListener;
import com.adcolony.sdk.AdColonyZone;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.mediation.AdNetworkInitializationMode;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.SyncBidderTokenProvider;
import com.melravo.sdk.mediation.MediationAd;
import com.melravo.sdk.mediation.Reward;

import app.network.NetworkStatus;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class AdColonyFullScreenAdProvider
        implements
        MediationAd,
        SyncBidderTokenProvider,
        Proguard.KeepMethods {

    private final int maxRetries = 10;
    private final AdType adType;
    private final String placementId;
    private final String adUnitId;
    private final AdListener callbacks;
    /**
     * Set only when a request is filled. A null value means no ad is ready to show.
     */
    private AdColonyInterstitial interstitial;
    private final AppMediationSettings appSettings;


    public AdColonyFullScreenAdProvider(AdRequestContext requestContext, AdListener callbacks) {
        this.adType = requestContext.getAdType();
        // The app id from the request context is used as AdColony's app-level id when configuring,
        // and the unit id is used as the zone id when requesting.
        this.placementId = requestContext.getAppId();
        this.adUnitId = requestContext.getUnitId();
        this.appSettings = requestContext.getSettings();
        if (appSettings.getAdNetworksInitializationPolicy() == AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION) {
            AdColonyManager.initialize(requestContext.getContext(), placementId, requestContext.getSettings().isInTestMode());
        }
        this.callbacks = callbacks;
    }

    public static String getSdkVersion() {
        return AdColony.getSDKVersion();
    }

    @Override
    public void dispose() {
        // The listener is destroyed first, then the interstitial if one was loaded.
        callbacks.destroy();
        if (interstitial != null) {
            interstitial.destroy();
        }

    }

    @Override
    public AdType getAdType() {
        return adType;
    }


    /**
     * Blocks the calling thread until AdColony calls back or 10 seconds pass. A failure, a timeout
     * or an interrupt returns null unless onSuccess already stored a token.
     */
    @Override
    public String getBidderToken() {
        final AtomicReference<String> tokenString = new AtomicReference<>(null);
        final CountDownLatch latch = new CountDownLatch(1);
        AdColony.collectSignals(new AdColonySignalsListener() {
            @Override
            public void onSuccess(String s) {
                tokenString.set(s);
                latch.countDown();
            }

            @Override
            public void onFailure() {
                latch.countDown();
            }
        });
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            ServiceLocator.getService(ErrorLogger.class).logException(e);
        }
        return tokenString.get();
    }


    @Override
    public void load(Context context, String adMarkup) {
        try {
            SdkLogger.logEntered();
            // onLoadCalled is reported before initialization and the request, so the listener sees
            // it even when they throw.
            callbacks.onLoadCalled();
            if (appSettings.getAdNetworksInitializationPolicy() == AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD) {
                AdColonyManager.initialize(context, placementId, appSettings.isInTestMode());
            }

            // AdColonyManager keeps this callback by zone id, so it receives both the request
            // events and any later reward for the zone.
            AdColonyInterstitialCallback adListener =
                    new AdColonyInterstitialCallback() {

                        @Override
                        void onLoadFailed(final String error) {
                            callbacks.onLoadFailed(error);
                        }

                        @Override
                        public void onClicked(AdColonyInterstitial ad) {
                            callbacks.onClicked();
                        }

                        @Override
                        public void onClosed(AdColonyInterstitial ad) {
                            callbacks.onClosed();
                        }

                        @Override
                        public void onIAPEvent(AdColonyInterstitial ad, String product_id, int engagement_type) {
                        }

                        @Override
                        public void onExpiring(AdColonyInterstitial ad) {
                            callbacks.onExpired();
                        }

                        @Override
                        public void onLeftApplication(AdColonyInterstitial ad) {
                        }

                        @Override
                        public void onOpened(AdColonyInterstitial ad) {
                            callbacks.onShown();
                        }

                        @Override
                        public void onRequestFilled(AdColonyInterstitial loadedAd) {
                            SdkLogger.logEntered();

                            // A fill with a null ad is reported as a load failure, and the stored
                            // interstitial is left unchanged.
                            if (loadedAd == null) {
                                callbacks.onLoadFailed("Loaded ad is null");
                            } else {
                                callbacks.onLoaded();
                                interstitial = loadedAd;
                            }
                        }


                        @Override
                        public void onRequestNotFilled(AdColonyZone zone) {
                            // A no-fill passes the zone id as the message together with the
                            // NO_FILL error.
                            callbacks.onLoadFailed(zone.getZoneID(), com.melravo.sdk.mediation.AdError.NO_FILL);
                        }

                        @Override
                        void onReward(AdColonyReward reward) {
                            SdkLogger.logEntered();
                            // Rewards are expected only for rewarded-video providers.
                            SdkLogger.assertTrue(adType == AdType.REWARDED_VIDEO);
                            // An unsuccessful reward is only logged, and no completion callback is
                            // made.
                            if (reward.success()) {
                                Reward onReward = new Reward(reward.getRewardName(), String.valueOf(reward.getRewardAmount()));
                                callbacks.onRewardedVideoCompleted(onReward);
                            } else {
                                SdkLogger.logInfo(AdColonyFullScreenAdProvider.this.getName() + ": on reward called with success == false. Returning.");
                            }
                        }
                    };
            AdColonyManager.requestInterstitial(adUnitId, adListener, adMarkup);
        } catch (Throwable e) {
            ServiceLocator.getService(ErrorLogger.class).logException(e);
            callbacks.onLoadFailed("EXCEPTION:" + e.getMessage());
        }

    }

    @Override
    public void showAd(Context activity) {
        try {
            SdkLogger.logEntered();

            // onShowCalled is reported first. The checks then fail in this order: not loaded,
            // expired, offline, or show() returning false, each with its own message.
            callbacks.onShowCalled();

            if (interstitial != null) {

                if (interstitial.isExpired()) {
                    callbacks.onShowFailed("ad expired");
                    return;
                }

                if (!NetworkStatus.isNetworkConnected(activity)) {
                    callbacks.onShowFailed("is offline");
                    return;
                }

                if (!interstitial.show()) {
                    callbacks.onShowFailed("show returned error");
                }
            } else {
                callbacks.onShowFailed("not ready");
            }
        } catch (Throwable e) {
            SdkLogger.logError("error:", e);
            ServiceLocator.getService(ErrorLogger.class).logError("FAILED TO SHOW", e);

            callbacks.onShowFailed("EXCEPTION: ");
        }
    }


    /**
     * Used as the prefix of the log line for unsuccessful rewards.
     */
    public String getName() {
        return "AdColony";
    }
}
