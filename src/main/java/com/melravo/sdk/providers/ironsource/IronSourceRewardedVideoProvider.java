/*
 * Adapts one IronSource demand-only rewarded-video instance to the MediationAd contract. It
 * mirrors the interstitial provider, but its failure callbacks pass AdError values along with the
 * text. Construction takes the instance id from the unit id and may initialize the shared manager.
 * Load and show calls go through IronSourceManager, which calls back into this object; each
 * callback is logged where noted and passed to the AdListener, reward completion included.
 * Initialization must happen, at construction or on first load per the settings, before a load can
 * reach the SDK.
 */
package com.melravo.sdk.providers.ironsource;

import ads.AdListener;
import ads.core.ServiceLocator;
import app.timeout.AdRequestContext;
import app.tracking.AdRequestInfo;
import app.util.ErrorLogger;
import app.util.SdkLogger;

import android.app.Activity;
import android.content.Context;

import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdNetworkInitializationMode;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AdUnitType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.SyncBidderTokenProvider;
import com.melravo.sdk.mediation.MediationAd;
import com.melravo.sdk.mediation.Reward;

public class IronSourceRewardedVideoProvider implements MediationAd,
        SyncBidderTokenProvider,
        IronSourceManager.AdEventListener,
        Proguard.KeepMethods {

    private final AdIdentifier adIdentifier;
    private final String appKey;
    private final String instanceId;
    private final AdType adType = AdType.REWARDED_VIDEO;
    private final Context context;
    private final AppMediationSettings mediationSettings;
    private final AdListener listener;
    private final AdRequestInfo requestInfo;

    public IronSourceRewardedVideoProvider(final AdRequestContext adRequestContext, final AdRequestInfo requestInfo, final AdListener listener) {

        this.appKey = adRequestContext.getAppId();
        this.instanceId = IronSourceManager.extractInstanceId(adRequestContext.getUnitId());
        this.adIdentifier = new AdIdentifier(adType, instanceId);
        this.mediationSettings = adRequestContext.getSettings();
        this.requestInfo = requestInfo;
        this.listener = listener;
        this.context = adRequestContext.getContext().getApplicationContext();

        // Auction units always initialize here. Other units initialize only under the
        // INIT_AD_NETWORKS_ON_CONSTRUCTION policy, and the Activity context, not the stored
        // application context, is what gets passed.
        if (adRequestContext.getAdUnitType() == AdUnitType.AUCTION) {
            initializeSDK(adRequestContext.getContext());
        } else {
            initializeSDKIfNeeded(adRequestContext.getContext(), AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION);
        }
    }

    public static String getSdkVersion() {
        return IronSourceManager.getSdkVersion();
    }

    private void initializeSDK(Context context) {
        SdkLogger.assertTrue(context instanceof Activity, "Context must be activity!");

        SdkLogger.logDebug("Initializing IronSource SDK");
        IronSourceManager.getInstance().initialize((Activity) context, appKey);
    }

    private void initializeSDKIfNeeded(final Context context, AdNetworkInitializationMode point) {
        // Construction and load each pass their own point, so initialization runs only at the
        // point the settings select.
        if (point == mediationSettings.getAdNetworksInitializationPolicy()) {
            initializeSDK(context);
        }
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
    public String getBidderToken() {
        // Blocks for up to about two seconds while the manager polls, and may return null.
        return IronSourceManager.getBiddingToken(context);
    }

    @Override
    public void load(final Context context, final String adMarkUp) {
        // Unlike the interstitial provider, a caught exception is reported with the fixed text
        // "INTERNAL_ERROR", so the exception message is not forwarded.
        try {
            SdkLogger.logEntered(appKey + ":" + instanceId);

            this.listener.onLoadCalled();
            initializeSDKIfNeeded(context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD);
            // Registers this object as the instance's event listener; a null markup means a plain
            // load, a non-null one loads that markup.
            IronSourceManager.getInstance().loadAd(context, adIdentifier, this, adMarkUp);
        } catch (Throwable err) {
            SdkLogger.logError("error: ", err);
            this.listener.onLoadFailed(AdError.INTERNAL_ERROR.name());
        }
    }

    @Override
    public void onClicked() {
        SdkLogger.logEntered(appKey + ":" + instanceId);

        this.listener.onClicked();
    }

    @Override
    public void onClosed() {
        SdkLogger.logEntered(appKey + ":" + instanceId);

        this.listener.onClosed();
    }

    public void onFailedToLoad(AdError adError) {
        onFailedToLoad(adError, "UNKNOWN");
    }

    public void onFailedToShow(AdError adError) {
        onFailedToShow(adError, "UNKNOWN");
    }

    @Override
    public void onImpression() {
        SdkLogger.logEntered(appKey + ":" + instanceId);

        listener.onImpression();
    }

    @Override
    public void onLoaded(final String adUnit) {
        this.listener.onLoaded();
    }

    public void onNoLongerAvailable() {

    }

    @Override
    public void onOpened() {
        SdkLogger.logEntered(appKey + ":" + instanceId);

        listener.onOpened();
    }

    @Override
    public void onRewardedVideoCompleted(Reward reward) {
        SdkLogger.logEntered();
        // The reward argument is ignored; the listener only learns that the video was completed.
        listener.onRewardedVideoCompleted();
    }

    @Override
    public void showAd(Context context) {
        try {
            SdkLogger.logEntered(appKey + ":" + instanceId);
            listener.onShowCalled();

            // An ad that is not ready fails at once with INVALID_REQUEST. A thrown exception is
            // reported only as "exception", with no AdError.
            if (!IronSourceManager.getInstance().isAdReady(adIdentifier)) {
                this.listener.onShowFailed("not ready", AdError.INVALID_REQUEST);
            } else {
                IronSourceManager.getInstance().showAd(adIdentifier);
            }
        } catch (Throwable err) {
            ServiceLocator.getService(ErrorLogger.class).logError("FAILED TO SHOW", err);
            this.listener.onShowFailed("exception");
        }
    }

    @Override
    public void onFailedToLoad(AdError adError, String internalError) {
        // Both the text and the AdError reach the listener, for example "509:msg" with NO_FILL.
        listener.onLoadFailed(internalError, adError);
    }

    @Override
    public void onFailedToShow(AdError adError, String internalError) {
        // Any throwable while logging or forwarding the failure is logged and swallowed, so the
        // SDK callback never sees it.
        try {
            SdkLogger.logEntered(appKey + ":" + instanceId + ": " + adError.name());
            listener.onShowFailed(internalError, adError);
        } catch (Throwable err) {
            ServiceLocator.getService(ErrorLogger.class).logException(err);
        }
    }

    public String getName() {
        return "IronSource";
    }
}
