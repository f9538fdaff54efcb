/*
 * Adapts Ogury interstitial and opt-in video ads to the MediationAd contract, with the same
 * instance acting as the Ogury listener for whichever ad object it creates, so Ogury callbacks go
 * straight to the AdListener. Ogury initialization happens either in the constructor or in the
 * first load, depending on the settings' initialization policy. Each load builds a fresh ad object
 * for the configured AdType and clears showRequested, and showAd sets it. That flag decides
 * whether a later onAdError is reported as a load failure or a show failure.
 */
package com.melravo.sdk.providers.ogury;

import ads.AdListener;
import ads.core.ServiceLocator;

import android.content.Context;

import app.ogury.OguryInitializer;
import app.timeout.AdRequestContext;
import app.tracking.AdRequestInfo;
import app.util.ErrorLogger;
import app.util.SdkLogger;

import com.ogury.core.OguryError;
import com.ogury.ed.OguryInterstitialAd;
import com.ogury.ed.OguryInterstitialAdListener;
import com.ogury.ed.OguryOptinVideoAd;
import com.ogury.ed.OguryOptinVideoAdListener;
import com.ogury.ed.OguryReward;
import com.ogury.sdk.Ogury;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.mediation.AdNetworkInitializationMode;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.MediationAd;
import com.melravo.sdk.mediation.Reward;

public class OguryFullScreenAdProvider
        implements MediationAd, OguryInterstitialAdListener, OguryOptinVideoAdListener, Proguard.KeepMethods {

    private final String assetKey;
    private final String adUnitId;
    private final AdType adType;
    private final AppMediationSettings settings;
    private final AdRequestInfo networkInfo;
    private OguryInterstitialAd interstitialAd;
    private OguryOptinVideoAd rewardedAd;
    private final AdListener listener;

    /**
     * Tells onAdError which phase an error belongs to: load resets it to false and showAd sets it
     * to true, so an error after showAd is reported through onShowFailed.
     */
    private boolean showRequested = false;

    public OguryFullScreenAdProvider(AdRequestContext adRequestContext, AdRequestInfo adRequestInfo, AdListener listener) {
        SdkLogger.logInfo(adRequestContext.getContext().getPackageName());

        adUnitId = adRequestContext.getUnitId();
        assetKey = adRequestContext.getAppId();
        adType = adRequestContext.getAdType();
        settings = adRequestContext.getSettings();
        networkInfo = adRequestInfo;
        this.listener = listener;

        // Initializes only when the policy is INIT_AD_NETWORKS_ON_CONSTRUCTION; under the
        // on-first-load policy this call returns at once and load performs the initialization
        // instead.
        initializeSDKIfNeeded(adRequestContext.getContext(), AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION);
    }

    public static String getSdkVersion() {
        return Ogury.getSdkVersion();
    }

    /**
     * The mode argument names the moment the caller stands for, and initialization runs only when
     * it equals the configured policy, so under any one policy at most one of the two call sites
     * ever initializes; the application context is passed rather than the caller's context.
     */
    private void initializeSDKIfNeeded(Context context, AdNetworkInitializationMode initOnConstructMode) {
        if (initOnConstructMode != settings.getAdNetworksInitializationPolicy()) {
            return;
        }

        OguryInitializer.initialize(context.getApplicationContext(), assetKey);
    }

    /**
     * Called by load on every load, so each load replaces the previous interstitial object and its
     * loaded state.
     */
    public OguryInterstitialAd createInterstitialAdInstance(Context context) {
        return new OguryInterstitialAd(context, adUnitId);
    }

    /**
     * Same as the interstitial factory: every rewarded load starts from a new opt-in video object
     * bound to adUnitId.
     */
    public OguryOptinVideoAd createRewardedAdInstance(Context context) {
        return new OguryOptinVideoAd(context, adUnitId);
    }

    @Override
    public void dispose() {
        listener.destroy();
    }

    @Override
    public AdType getAdType() {
        return adType;
    }

    @Override
    public void load(Context context, String payload) {
        try {
            SdkLogger.logEntered();

            // Cleared before loading so any Ogury error raised for this load is reported as a load
            // failure, even if an earlier showAd had set the flag.
            showRequested = false;
            listener.onLoadCalled();

            initializeSDKIfNeeded(context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD);

            switch (adType) {
                case INTERSTITIAL: {
                    interstitialAd = createInterstitialAdInstance(context);
                    // The listener is attached before load() so the loaded and error callbacks for
                    // this request reach this instance.
                    interstitialAd.setListener(this);
                    interstitialAd.load();
                    break;
                }
                case REWARDED_VIDEO: {
                    rewardedAd = createRewardedAdInstance(context);
                    rewardedAd.setListener(this);
                    rewardedAd.load();
                    break;
                }
                // Any other ad type only reports an assertion; no load callback follows, and the
                // ad fields keep whatever they held before.
                default:
                    SdkLogger.reportAssertion("AdType not handled");
            }
        } catch (Throwable t) {
            SdkLogger.logError("error:", t);
            // Exceptions from initialization, ad construction or load are reported as a load
            // failure carrying only the throwable's message.
            listener.onLoadFailed(t.getMessage());
        }
    }

    @Override
    public void onAdClicked() {
        listener.onClicked();
    }

    @Override
    public void onAdClosed() {
        listener.onClosed();
    }

    @Override
    public void onAdDisplayed() {
        listener.onShown();
    }

    @Override
    public void onAdError(OguryError oguryError) {
        try {
            int errorCode = oguryError.getErrorCode();
            String errorMessage = oguryError.getMessage();
            SdkLogger.logVerbose("failed with code: " + errorCode + "message: " + errorMessage);

            // Code 2006 is also sent to the ErrorLogger as an init failure, then still falls
            // through to the failure callbacks below.
            if (errorCode == 2006) {
                ErrorLogger errorLogger = ServiceLocator.getService(ErrorLogger.class);
                errorLogger.logMessage("Ogury init failed: " + errorMessage);
            }
            // Code 2003 is reported only as expiry; every other code becomes "code:message", for
            // example code 5 with message "x" gives onLoadFailed("5:x") before showAd and
            // onShowFailed("5:x") after it.
            if (errorCode == 2003) {
                listener.onExpired();
            } else {
                if (showRequested) {
                    listener.onShowFailed(errorCode + ":" + errorMessage);
                } else {
                    listener.onLoadFailed(errorCode + ":" + errorMessage);
                }
            }
        } catch (Throwable e) {
            // A throwable while handling the error is only logged, so the listener gets no
            // callback for that error.
            ErrorLogger errorLogger = ServiceLocator.getService(ErrorLogger.class);
            errorLogger.logException(e);
        }
    }

    @Override
    public void onAdLoaded() {
        listener.onLoaded();
    }

    @Override
    public void onAdRewarded(OguryReward oguryReward) {
        // The OguryReward argument is not forwarded; a fixed Reward is built for every rewarded
        // completion.
        listener.onRewardedVideoCompleted(new Reward("", ""));
    }

    @Override
    public void showAd(Context activityContext) {
        try {
            SdkLogger.logEntered();

            boolean isAdShown = false;

            // Set before showing so an Ogury error raised during or after the show is reported as
            // a show failure.
            showRequested = true;
            listener.onShowCalled();

            // The reason is narrowed at each check so the failure text names the first missing
            // condition: an interstitial that was created but has not finished loading ends with
            // "interstitial is not Loaded".
            String reason = "not handled Ad type:" + adType.toString();

            if (adType == AdType.INTERSTITIAL) {
                reason = "interstitial is null";
                if (interstitialAd != null) {
                    reason = "interstitial is not Loaded";
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        isAdShown = true;
                    }
                }
            }

            if (adType == AdType.REWARDED_VIDEO) {
                reason = "optinVideo is null";
                if (rewardedAd != null) {
                    reason = "optinVideo is not Loaded";
                    if (rewardedAd.isLoaded()) {
                        rewardedAd.show();
                        isAdShown = true;
                    }
                }
            }

            // A failure is reported only when no show() call was made; after a successful call,
            // onShown and onClosed come from the Ogury callbacks.
            if (!isAdShown) {
                listener.onShowFailed(reason);
            }

        } catch (Throwable t) {
            SdkLogger.logError("error:", t);
            ErrorLogger errorLogger = ServiceLocator.getService(ErrorLogger.class);
            errorLogger.logError("FAILED TO SHOW", t);
            listener.onShowFailed("error: " + t.getMessage());
        }
    }

    /**
     * getName returns the network label, while name returns the class label.
     */
    public String getName() {
        return "Ogury";
    }

    public String name() {
        return "OguryFullScreenAdProvider";
    }

}
