/*
 * Wraps a Google Mobile Ads interstitial as a MediationAd for either AdMob or Ad Manager (GAM) and
 * forwards every SDK event to the AdListener supplied by the factory. The constructor may start
 * the SDK, and load may start it instead; both go through AdmobSdkHelper, which initializes it
 * once. load runs on the UI thread, builds the request through AdmobSdkHelper and passes this
 * object as the load callback, so the result arrives in onAdLoaded or onAdFailedToLoad. showAd
 * only works after onAdLoaded has stored the ad; before that it reports "not loaded".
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
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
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

import app.tracking.AdRequestInfo;

/**
 * Extending InterstitialAdLoadCallback lets the same instance be handed to InterstitialAd.load and
 * receive the load result directly.
 */
public class AdmobInterstitialProvider extends InterstitialAdLoadCallback implements MediationAd, SyncBidderTokenProvider, Proguard.KeepMethods  {
    private final Context context;
    private final AdNetworkType adNetworkType;
    private final String adUnitId;
    private final AdListener callback;
    private final AppMediationSettings settings;
    private final AdRequestInfo requestInfo;

    /**
     * Null until onAdLoaded runs, and never cleared afterwards, so a later showAd reuses whatever
     * ad was last loaded.
     */
    private InterstitialAd loadedAd;


    public static String getSdkVersion() {
        return AdmobSdkHelper.getVersion();
    }

    @SuppressWarnings("WeakerAccess")
    public AdmobInterstitialProvider(AdRequestContext requestContext, AdRequestInfo requestInfo, AdListener callback) {
        this.adNetworkType = requestContext.getNetwork();
        this.adUnitId = requestContext.getUnitId();
        this.settings = requestContext.getSettings();
        this.requestInfo = requestInfo;
        this.callback = callback;
        context = requestContext.getContext();

        // Initializes here only when the policy is INIT_AD_NETWORKS_ON_CONSTRUCTION; under
        // INIT_AD_NETWORKS_ON_FIRST_LOAD the call in load does it instead.
        initializeSDKIfNeeded(requestContext.getContext(), AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION);
    }


    /**
     * Each call site passes the mode it stands for, so exactly one site matches the configured
     * policy. The application context is passed on rather than the given context.
     */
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
        return AdType.INTERSTITIAL;
    }

    @Override
    public String getBidderToken() {
        // Blocks the calling thread for up to 10 seconds inside the helper, and returns null on
        // failure or timeout.
        return AdmobSdkHelper.fetchBidderToken(context, AdFormat.INTERSTITIAL);
    }

    public String getName() {
        // Every network other than ADMOB is reported as "GAM"; the factory only builds this class
        // for ADMOB and GAM.
        return adNetworkType == AdNetworkType.ADMOB ? "Admob" : "GAM";
    }



    @Override
    public void load(Context context, String adMarkup) {
        // The whole load is posted to the UI thread, so callers always get the outcome
        // asynchronously, even when request building throws.
        ThreadUtils.runOnUiThread(() -> {
            try {

            SdkLogger.logEntered();

            initializeSDKIfNeeded(context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD);

            // Fired before the request is built, so a listener that sees onLoadCalled will
            // afterwards see either a load result or the INTERNAL_ERROR failure from the catch
            // below.
            callback.onLoadCalled();

                // ADMOB requests carry the consent extras and the ad markup; GAM requests carry
                // the US privacy string instead.
                AdRequest request = adNetworkType == AdNetworkType.ADMOB
                        ? AdmobSdkHelper.buildAdRequest(context, settings, adMarkup)
                        : AdmobSdkHelper.buildAdManagerRequest(context, adMarkup);
                InterstitialAd.load(context, adUnitId, request, this);
            } catch (Throwable e) {
                SdkLogger.logError("error: ",e);
                ErrorLogger errorLogger = ServiceLocator.getService(ErrorLogger.class);
                errorLogger.logError("FAILED TO LOAD", e);
                callback.onLoadFailed(AdError.INTERNAL_ERROR.name());
            }
        });
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // The raw code is passed as a decimal string together with its mapped AdError; codes the
        // helper doesn't recognise map to UNKNOWN.
        int errorCode = loadAdError.getCode();
        AdError adError = AdmobSdkHelper.toAdError(errorCode);
        SdkLogger.logEntered(adError.name());
        callback.onLoadFailed(Integer.toString(errorCode), adError);
    }

    @Override
    public void showAd(Context context) {
        SdkLogger.assertTrue( (context instanceof Activity), "Context must be activity!");
        callback.onShowCalled();
        // onShowCalled has already fired, so a show without a loaded ad still reports both the
        // call and the failure.
        if (loadedAd == null) {
            callback.onShowFailed("not loaded");
            return;
        }
        // The callback is installed right before show so that every full-screen event from this
        // showing reaches the listener.
        loadedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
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
                // Show failures report only the mapped enum name, not the raw code.
                callback.onShowFailed(AdmobSdkHelper.toAdError(adError.getCode()).name());
            }

        });
        // The cast requires an Activity; the assertion above does not return early.
        loadedAd.show((Activity) context);
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        // Stored before onLoaded so that a listener which calls showAd straight away finds the ad.
        loadedAd = interstitialAd;

        callback.onLoaded();

    }
}
