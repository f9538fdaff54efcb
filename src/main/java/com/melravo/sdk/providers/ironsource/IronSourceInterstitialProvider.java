/*
 * Adapts one IronSource demand-only interstitial instance to the mediation layer's MediationAd
 * contract. The constructor takes the instance id from the unit id and may initialize the shared
 * IronSourceManager singleton. Load and show calls go through that manager, which later calls back
 * into this object through IronSourceManager.AdEventListener, and each callback is forwarded to
 * the AdListener. The manager must be initialized, at construction or on first load depending on
 * the settings, before loading; otherwise it reports INVALID_REQUEST through the same callbacks.
 */
package com.melravo.sdk.providers.ironsource;

import ads.AdListener;
import ads.core.ServiceLocator;
import app.timeout.AdRequestContext;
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

public class IronSourceInterstitialProvider implements MediationAd,
        SyncBidderTokenProvider,
        IronSourceManager.AdEventListener,
        Proguard.KeepMethods {

    private final AdIdentifier adIdentifier;
    private final String appKey;
    private final String instanceId;
    private final AdType adType = AdType.INTERSTITIAL;
    private final Context context;
    private final AppMediationSettings mediationSettings;
    private final AdListener listener;

    /**
     * Auction units always initialize the SDK here, whatever the policy. Other units initialize
     * only when the configured policy is INIT_AD_NETWORKS_ON_CONSTRUCTION. The raw request context
     * is passed because initialization casts it to an Activity, while the field keeps only the
     * application context.
     */
    public IronSourceInterstitialProvider(AdRequestContext adRequestContext, final AdListener listener) {

        this.appKey = adRequestContext.getAppId();
        this.instanceId = IronSourceManager.extractInstanceId(adRequestContext.getUnitId());
        this.adIdentifier = new AdIdentifier(adType, instanceId);
        this.mediationSettings = adRequestContext.getSettings();
        this.listener = listener;
        this.context = adRequestContext.getContext().getApplicationContext();

        if (adRequestContext.getAdUnitType() == AdUnitType.AUCTION) {
            initializeSDK(adRequestContext.getContext());
        } else {
            initializeSDKIfNeeded(adRequestContext.getContext(), AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION);
        }
    }

    private void initializeSDK(final Context context) {
        SdkLogger.assertTrue(context instanceof Activity, "Context must be activity!");

        SdkLogger.logDebug("Initializing IronSource SDK");
        // Only the manager's first initialize call does any setup, so later providers only have
        // their context checked against the first one.
        IronSourceManager.getInstance().initialize((Activity) context, appKey);
    }

    private void initializeSDKIfNeeded(final Context context, AdNetworkInitializationMode point) {
        // Each call site passes its own point: construction passes
        // INIT_AD_NETWORKS_ON_CONSTRUCTION and load passes INIT_AD_NETWORKS_ON_FIRST_LOAD, so
        // initialization happens at whichever point the settings name.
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
        // Blocks the calling thread while polling for up to about two seconds, and may return
        // null.
        return IronSourceManager.getBiddingToken(context);
    }

    @Override
    public void load(final Context context, final String adMarkUp) {
        SdkLogger.logEntered(appKey + ":" + instanceId);

        // Any throwable from initialization or loading becomes a load failure. Callers see
        // onLoadFailed with "EXCEPTION:" followed by the exception message, not a thrown
        // exception.
        try {
            listener.onLoadCalled();
            initializeSDKIfNeeded(context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD);
            // A null markup requests a plain load and a non-null markup loads that markup. This
            // object is registered as the event listener for its instance.
            IronSourceManager.getInstance()
                    .loadAd(context, adIdentifier, this, adMarkUp);
        } catch (Throwable err) {
            SdkLogger.logError("error: ", err);
            this.listener.onLoadFailed("EXCEPTION:" + err.getMessage());
        }
    }

    @Override
    public void onClicked() {
        listener.onClicked();
    }

    @Override
    public void onClosed() {
        listener.onClosed();
    }

    public void onFailedToLoad(AdError adError) {
        onFailedToLoad(adError, "UNKNOWN");
    }

    public void onFailedToShow(AdError adError) {
        onFailedToShow(adError, "UNKNOWN");
    }

    @Override
    public void onImpression() {
        listener.onImpression();
    }

    @Override
    public void onLoaded(final String adUnit) {
        listener.onLoaded();
    }

    public void onNoLongerAvailable() {

    }

    @Override
    public void onOpened() {
        listener.onOpened();
    }

    @Override
    public void onRewardedVideoCompleted(Reward reward) {

    }

    @Override
    public void showAd(Context context) {
        try {
            SdkLogger.logEntered(appKey + ":" + instanceId);
            listener.onShowCalled();

            // Readiness is asked of the SDK first, so an unavailable ad reports onShowFailed("not
            // ready") right away instead of waiting for an SDK callback.
            if (!IronSourceManager.getInstance().isAdReady(adIdentifier)) {
                SdkLogger.logWarning("Not available");
                listener.onShowFailed("not ready");
            } else {
                IronSourceManager.getInstance().showAd(adIdentifier);
            }

        } catch (Throwable err) {
            ServiceLocator.getService(ErrorLogger.class).logError("FAILED TO SHOW", err);
            listener.onShowFailed(err.getMessage());
        }
    }

    @Override
    public void onFailedToLoad(AdError adError, String internalError) {
        // Only the internal error text reaches the listener; the mapped AdError is not passed on.
        // For example, NO_FILL with "509:msg" forwards just "509:msg".
        listener.onLoadFailed(internalError);
    }

    @Override
    public void onFailedToShow(AdError adError, String internalError) {
        // Both parts go into one message; for example, INVALID_REQUEST with "not initialized"
        // becomes "AdError: INVALID_REQUEST, InternalError: not initialized". Any throwable while
        // logging or forwarding is logged and swallowed.
        try {
            SdkLogger.logEntered(appKey + ":" + instanceId + ": " + adError.name());
            listener.onShowFailed(String.format("AdError: %s, InternalError: %s", adError.name(), internalError));
        } catch (Throwable err) {
            ServiceLocator.getService(ErrorLogger.class).logException(err);
        }
    }

    public String getName() {
        return "IronSource";
    }
}
