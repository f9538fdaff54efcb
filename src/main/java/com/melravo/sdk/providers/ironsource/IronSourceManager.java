/*
 * Holds the process-wide IronSource demand-only SDK state and routes SDK callbacks to the provider
 * that asked for each ad. On its first initialize call, the single instance registers itself as
 * both the interstitial and the rewarded-video demand-only listener. loadAd stores the caller's
 * AdEventListener in a map before asking the SDK to load. Each SDK callback looks that map up by
 * ad type and instance id and forwards the event, dropping it when no listener is found. Show and
 * load refuse to run before initialize and report INVALID_REQUEST instead. Static helpers poll for
 * bidding tokens, map SDK error codes to AdError values and parse instance ids.
 */
package com.melravo.sdk.providers.ironsource;

import android.app.Activity;
import android.content.Context;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.utils.IronSourceUtils;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.Pam;
import com.melravo.sdk.mediation.Reward;

import app.util.SdkLogger;
import app.util.ThreadUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class IronSourceManager implements ISDemandOnlyRewardedVideoListener, ISDemandOnlyInterstitialListener {

    /**
     * Created eagerly; the constructor is private, so getInstance is the only way to reach it.
     */
    private static IronSourceManager instance = new IronSourceManager();
    /**
     * Set to true only by the first initialize call; loadAd and showAd check it before touching
     * the SDK.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Holds the context from the first initialize call; later initialize calls are compared
     * against it.
     */
    private Context context;
    /**
     * Maps an identifier key to the AdEventListener from the latest loadAd for that key. A later
     * load with the same key replaces the earlier listener.
     */
    private Map listeners = new HashMap();

    private IronSourceManager() {
    }

    public static IronSourceManager getInstance() {
        return instance;
    }

    synchronized void showAd(AdIdentifier adIdentifier) {
        // Before initialization the failure is reported straight to the listener stored for this
        // key, if there is one; with none, nothing is notified.
        if (!initialized.get()) {
            SdkLogger.reportAssertion("Not initialized");
            SdkLogger.logError("load called without calling init first! aborting.");

            final AdEventListener adEventListener = (AdEventListener) listeners.get(adIdentifier.getKey());
            if (null != adEventListener) {
                adEventListener.onFailedToShow(AdError.INVALID_REQUEST, "not initialized");
            }

            return;
        }

        // Ad types other than the two handled here fall through and show nothing.
        switch (adIdentifier.getAdType()) {
            case INTERSTITIAL:
                IronSource.showISDemandOnlyInterstitial(adIdentifier.getInstanceId());
                break;
            case REWARDED_VIDEO:
                IronSource.showISDemandOnlyRewardedVideo(adIdentifier.getInstanceId());
                break;
        }
    }

    @Override
    public void onInterstitialAdClicked(final String instanceId) {
        // Each callback below builds its lookup key with AdIdentifier.of from its fixed ad type
        // and the SDK's instance id. If no listener is found, the event is silently dropped.
        final AdEventListener adEventListener = (AdEventListener) listeners.get(AdIdentifier.of(AdType.INTERSTITIAL, instanceId));
        if (null != adEventListener) {
            adEventListener.onClicked();
        }
    }

    @Override
    public void onInterstitialAdClosed(final String instanceId) {
        final AdEventListener adEventListener = (AdEventListener) listeners.get(AdIdentifier.of(AdType.INTERSTITIAL, instanceId));
        if (null != adEventListener) {
            adEventListener.onClosed();
        }
    }

    @Override
    public void onInterstitialAdLoadFailed(final String instanceId, final IronSourceError ironSourceError) {
        final AdEventListener adEventListener = (AdEventListener) listeners.get(AdIdentifier.of(AdType.INTERSTITIAL, instanceId));
        if (null != adEventListener) {
            AdError adError = toAdError(ironSourceError);
            // The internal error text is "code:message". For example, error code 509 with message
            // "msg" gives "509:msg" together with AdError.NO_FILL.
            adEventListener.onFailedToLoad(adError, ironSourceError.getErrorCode() + ":" + ironSourceError.getErrorMessage());
        }
    }

    @Override
    public void onInterstitialAdOpened(final String instanceId) {
        final AdEventListener adEventListener = (AdEventListener) listeners.get(AdIdentifier.of(AdType.INTERSTITIAL, instanceId));
        if (null != adEventListener) {
            // The SDK's open event is forwarded as an open and then an impression, in that order.
            adEventListener.onOpened();
            adEventListener.onImpression();
        }
    }

    @Override
    public void onInterstitialAdReady(final String instanceId) {
        final AdEventListener adEventListener = (AdEventListener) listeners.get(AdIdentifier.of(AdType.INTERSTITIAL, instanceId));
        if (null != adEventListener) {
            // The SDK gives no ad unit name here, so a fixed network label is passed instead.
            adEventListener.onLoaded("IronSource");
        }
    }

    @Override
    public void onInterstitialAdShowFailed(final String instanceId, final IronSourceError ironSourceError) {
        final AdEventListener adEventListener = (AdEventListener) listeners.get(AdIdentifier.of(AdType.INTERSTITIAL, instanceId));
        if (null != adEventListener) {
            AdError adError = toAdError(ironSourceError);
            adEventListener.onFailedToShow(adError, ironSourceError.getErrorCode() + ":" + ironSourceError.getErrorMessage());
        }
    }

    @Override
    public void onRewardedVideoAdClicked(String instanceId) {
        final AdEventListener adEventListener = (AdEventListener) listeners.get(AdIdentifier.of(AdType.REWARDED_VIDEO, instanceId));
        if (null != adEventListener) {
            adEventListener.onClicked();
        }
    }

    @Override
    public void onRewardedVideoAdClosed(String instanceId) {
        final AdEventListener adEventListener = (AdEventListener) listeners.get(AdIdentifier.of(AdType.REWARDED_VIDEO, instanceId));
        if (null != adEventListener) {
            adEventListener.onClosed();
        }
    }

    @Override
    public void onRewardedVideoAdLoadFailed(final String instanceId, final IronSourceError ironSourceError) {
        final AdEventListener adEventListener = (AdEventListener) listeners.get(AdIdentifier.of(AdType.REWARDED_VIDEO, instanceId));
        if (null != adEventListener) {
            AdError adError = toAdError(ironSourceError);
            adEventListener.onFailedToLoad(adError, ironSourceError.getErrorCode() + ":" + ironSourceError.getErrorMessage());
        }
    }

    @Override
    public void onRewardedVideoAdLoadSuccess(String instanceId) {
        final AdEventListener adEventListener = (AdEventListener) listeners.get(AdIdentifier.of(AdType.REWARDED_VIDEO, instanceId));
        if (null != adEventListener) {
            adEventListener.onLoaded("IronSource");
        }
    }

    @Override
    public void onRewardedVideoAdOpened(final String instanceId) {
        final AdEventListener adEventListener = (AdEventListener) listeners.get(AdIdentifier.of(AdType.REWARDED_VIDEO, instanceId));
        if (null != adEventListener) {
            adEventListener.onOpened();
            adEventListener.onImpression();
        }
    }

    @Override
    public void onRewardedVideoAdRewarded(final String instanceId) {
        final AdEventListener adEventListener = (AdEventListener) listeners.get(AdIdentifier.of(AdType.REWARDED_VIDEO, instanceId));
        if (null != adEventListener) {
            // The SDK callback carries no reward details, so an empty reward is forwarded.
            adEventListener.onRewardedVideoCompleted(Reward.EMPTY_REWARD);
        }
    }

    @Override
    public void onRewardedVideoAdShowFailed(final String instanceId, final IronSourceError ironSourceError) {
        final AdEventListener adEventListener = (AdEventListener) listeners.get(AdIdentifier.of(AdType.REWARDED_VIDEO, instanceId));
        if (null != adEventListener) {
            AdError adError = toAdError(ironSourceError);
            adEventListener.onFailedToShow(adError, ironSourceError.getErrorCode() + ":" + ironSourceError.getErrorMessage());
        }
    }

    public void initialize(final Context context, String appKey) {
        // getAndSet lets exactly one caller do the setup, even when providers initialize
        // concurrently. Every other caller only has its context compared with the stored one.
        if (!this.initialized.getAndSet(true)) {
            this.context = context;

            // The manager is registered as the SDK listener before the SDK is initialized, so
            // callbacks for any later load reach this instance.
            IronSource.setISDemandOnlyRewardedVideoListener(this);
            IronSource.setISDemandOnlyInterstitialListener(this);

            final String sdkVersion = String.valueOf(Pam.getInstance().getPamSdkVersion());
            IronSource.setMediationType("pam100SDK" + sdkVersion);

            // Both demand-only ad units start in one call, so a single initialization serves
            // interstitial and rewarded-video providers.
            IronSource.initISDemandOnly(context, appKey, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL);

        } else {
            SdkLogger.assertTrue(context == this.context, "different context: " + context + " != " + this.context);
        }
    }

    void loadAd(final Context context, AdIdentifier adIdentifier, final AdEventListener adEventListener, final String adMarkup) {

        SdkLogger.assertTrue(context instanceof Activity, "Context must be activity!");

        // The failure goes to the listener passed in, because nothing is stored in the map for
        // this request yet.
        if (!this.initialized.get()) {
            SdkLogger.reportAssertion("Not initialized");
            SdkLogger.logError("load called without calling init first! aborting.");

            adEventListener.onFailedToLoad(AdError.INVALID_REQUEST, "not initialized");

            return;
        }

        Activity activity = (Activity) context;

        final Pam.PrivacyConsent privacyConsent = Pam.getInstance().getPrivacyConsent();
        // Consent is granted only for NON_RESTRICTED; any other value, RESTRICTED included, sends
        // false.
        IronSource.setConsent(privacyConsent == Pam.PrivacyConsent.NON_RESTRICTED);

        // Restricted consent marks the user as opted out of data sale.
        IronSource.setMetaData("do_not_sell", String.valueOf(Pam.PrivacyConsent.RESTRICTED == privacyConsent));

        // The listener must be stored before the SDK load call. A callback arriving before it is
        // stored would find no entry and be dropped.
        listeners.put(adIdentifier.getKey(), adEventListener);

        switch (adIdentifier.getAdType()) {
            case INTERSTITIAL:
                // A null markup selects the plain load; a non-null markup is handed to the SDK's
                // with-markup load for the same instance.
                if (null == adMarkup) {
                    IronSource.loadISDemandOnlyInterstitial(activity, adIdentifier.getInstanceId());
                } else {
                    IronSource.loadISDemandOnlyInterstitialWithAdm(activity, adIdentifier.getInstanceId(), adMarkup);
                }
                break;

            case REWARDED_VIDEO:
                if (null == adMarkup) {
                    IronSource.loadISDemandOnlyRewardedVideo(activity, adIdentifier.getInstanceId());
                } else {
                    IronSource.loadISDemandOnlyRewardedVideoWithAdm(activity, adIdentifier.getInstanceId(), adMarkup);
                }
                break;
        }
    }

    public static String getSdkVersion() {
        return IronSourceUtils.getSDKVersion();
    }

    /**
     * Asks the SDK directly rather than keeping readiness state here. An unknown ad type throws
     * IllegalStateException, which the providers' showAd catches and reports as a show failure.
     */
    synchronized boolean isAdReady(final AdIdentifier adIdentifier) {

        switch (adIdentifier.getAdType()) {
            case INTERSTITIAL:
                return IronSource.isISDemandOnlyInterstitialReady(adIdentifier.getInstanceId());
            case REWARDED_VIDEO:
                return IronSource.isISDemandOnlyRewardedVideoAvailable(adIdentifier.getInstanceId());
            default:
                throw new IllegalStateException("no such type: " + adIdentifier.getAdType());
        }
    }

    /**
     * Polls the SDK until it returns a token or about two seconds pass. Each null attempt sleeps
     * 100 ms before the elapsed time is checked. With no token that means roughly twenty attempts
     * and a null result after a little over 2000 ms; a token on the first attempt returns at once
     * without sleeping.
     */
    static String getBiddingToken(Context context) {
        String token = null;
        final long startTime = System.currentTimeMillis();
        do {
            token = IronSource.getISDemandOnlyBiddingData(context);
            if (token == null) {
                ThreadUtils.sleep(100);
            }
            long waitTime = System.currentTimeMillis() - startTime;
            if (token == null && waitTime < 2000) {
                // waiting more
            } else {
                SdkLogger.logDebug("Bidding token " + (null == token ? "UNAVAILABLE" : "AVAILABLE") + " after " + waitTime + "ms");
                return token;
            }
        } while (true);
    }

    /**
     * A null error maps to INTERNAL_ERROR and each listed code maps to a fixed category. For
     * example, 509 gives NO_FILL, 1022 gives SHOW_FAILED, and any unlisted code gives UNKNOWN.
     */
    private static AdError toAdError(final IronSourceError ironSourceError) {
        if (null == ironSourceError) {
            return AdError.INTERNAL_ERROR;
        }

        final int errorCode = ironSourceError.getErrorCode();
        switch (errorCode) {
            case 510:
            case 502: {
                return (AdError.INTERNAL_ERROR);
            }
            case 501:
            case 505:
            case 506:
            case 508:
                return (AdError.INVALID_REQUEST);
            case 520: {
                return (AdError.NETWORK_ERROR);
            }
            case 1022:
            case 1023:
            case 1039: {
                return (AdError.SHOW_FAILED);
            }
            case 509: {
                return (AdError.NO_FILL);
            }
            default: {
                return (AdError.UNKNOWN);
            }
        }
    }

    // The instance id is the third ':'-separated part of the unit id.
    public static String extractInstanceId(final String adunit) {
        // For "a:b:c" or "a:b:c:d" this returns "c"; a unit id with fewer than three parts throws
        // ArrayIndexOutOfBoundsException.
        return adunit.split(":")[2];
    }

    /**
     * Callbacks the manager sends to a provider. The failure callbacks carry the mapped AdError
     * plus free-text internal error detail.
     */
    public interface AdEventListener {

        void onClicked();

        void onClosed();

        void onFailedToLoad(final AdError adError, final String internalError);

        void onFailedToShow(final AdError adError, final String internalError);

        void onImpression();

        void onLoaded(final String adUnit);

        void onOpened();

        void onRewardedVideoCompleted(final Reward reward);
    }
}
