/*
 * Wraps a Google Mobile Ads rewarded ad as a MediationAd for AdMob or Ad Manager. The control flow
 * matches the interstitial provider: optional SDK initialization at construction or first load, a
 * UI-thread load that passes this object as the load callback, and a show that needs the ad stored
 * by onAdLoaded. On top of that, the reward callback reports onRewardedVideoCompleted, and any
 * Throwable during show becomes a show failure.
 */
package com.melravo.sdk.providers.admob;

import ads.AdListener;

import ads.core.ServiceLocator;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdNetworkInitializationMode;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.SyncBidderTokenProvider;
import com.melravo.sdk.mediation.MediationAd;

import app.util.ErrorLogger;
import app.util.SdkLogger;
import app.util.ThreadUtils;

import app.timeout.AdRequestContext;

/**
 * Extends RewardedAdLoadCallback so this instance receives the result of RewardedAd.load.
 */
public class AdmobRewardedVideoProvider extends RewardedAdLoadCallback implements MediationAd, SyncBidderTokenProvider, Proguard.KeepMethods {

    private final Context context;
    private final AdNetworkType adNetworkType;
    private final String adUnitId;
    private final AdListener callback;
    private final AppMediationSettings settings;

    /**
     * Set only by onAdLoaded and never cleared; showAd fails with "not loaded" while it is null.
     */
    private RewardedAd rewardedAd;


    public static String getSdkVersion() {
        return AdmobSdkHelper.getVersion();
    }

    @SuppressWarnings("WeakerAccess")
    public AdmobRewardedVideoProvider(AdRequestContext requestContext, AdListener callback) {
        this.adNetworkType = requestContext.getNetwork();
        this.adUnitId = requestContext.getUnitId();
        this.settings = requestContext.getSettings();
        this.callback = callback;
        context = requestContext.getContext();

        // Runs only under the INIT_AD_NETWORKS_ON_CONSTRUCTION policy, and the helper's atomic
        // flag keeps repeated calls from initializing twice.
        initializeSDKIfNeeded(requestContext.getContext(), AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION);
    }


    private void initializeSDKIfNeeded(Context context, AdNetworkInitializationMode mode) {
        if (mode == settings.getAdNetworksInitializationPolicy()) {
            AdmobSdkHelper.initialize(context.getApplicationContext());
        }
    }

    @Override
    public void dispose() {
        callback.destroy();
    }


    @Override
    public AdType getAdType() {
        return AdType.REWARDED_VIDEO;
    }

    @Override
    public String getBidderToken() {
        // Uses the REWARDED format. The call waits up to 10 seconds and returns null when no token
        // arrives.
        return AdmobSdkHelper.fetchBidderToken(context, AdFormat.REWARDED);
    }

    public String getName() {
        return adNetworkType == AdNetworkType.ADMOB ? "Admob" : "GAM";
    }



    @Override
    public void load(Context context, String adMarkup) {
        // Posted to the UI thread; a Throwable from initialization or request building becomes
        // onLoadFailed with INTERNAL_ERROR instead of propagating.
        ThreadUtils.runOnUiThread(() -> {
            try {

                SdkLogger.logEntered();

                initializeSDKIfNeeded(context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD);

                callback.onLoadCalled();

                AdRequest request = adNetworkType == AdNetworkType.ADMOB
                        ? AdmobSdkHelper.buildAdRequest(context, settings, adMarkup)
                        : AdmobSdkHelper.buildAdManagerRequest(context, adMarkup);
                // Passing this routes the outcome to onAdLoaded or onAdFailedToLoad.
                RewardedAd.load(context, adUnitId, request, this);
            } catch (Throwable e) {
                SdkLogger.logError("error: ",e);
                callback.onLoadFailed(AdError.INTERNAL_ERROR.name());
            }
        });
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        int errorCode = loadAdError.getCode();
        SdkLogger.logEntered(AdmobSdkHelper.toAdError(errorCode).name());
        // Only the raw code string reaches the listener here; the mapped AdError name is just
        // logged.
        callback.onLoadFailed(String.valueOf(errorCode));
    }

    @Override
    public void showAd(Context context) {

        // Every step of showing, including the Activity cast, sits inside this try, so any
        // Throwable is logged through ErrorLogger and reported as onShowFailed("exception").
        try {
            SdkLogger.assertTrue( (context instanceof Activity), "Context must be activity!");
            callback.onShowCalled();
            if (rewardedAd == null) {
                callback.onShowFailed("not loaded");
                return;
            }
            // Installed on each show so that this showing's events map onto listener calls.
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    callback.onClosed();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    callback.onOpened();
                }

                @Override
                public void onAdClicked() {
                    callback.onClicked();
                }

                @Override
                public void onAdImpression() {
                    callback.onImpression();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                    callback.onShowFailed(AdmobSdkHelper.toAdError(adError.getCode()).name());
                }
            });

            // The earned reward item is ignored; only the fact of completion is forwarded.
            rewardedAd.show((Activity) context, unused -> callback.onRewardedVideoCompleted());
        } catch (Throwable e) {
            ErrorLogger errorLogger = ServiceLocator.getService(ErrorLogger.class);
            errorLogger.logError("FAILED TO SHOW", e);
            callback.onShowFailed("exception");
        }
    }

    @Override
    public void onAdLoaded(RewardedAd rewardedAd) {
        // Assigned before onLoaded so a listener that shows immediately finds the ad.
        this.rewardedAd = rewardedAd;

        callback.onLoaded();

    }

}
