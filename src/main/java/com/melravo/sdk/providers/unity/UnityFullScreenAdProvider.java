/*
 * Serves Unity Ads interstitial and rewarded placements through the MediationAd contract and also
 * supplies Unity's bidder token. Unity initialization is shared across the process: the static
 * flag, latch and single-thread executor are shared by every instance, and initialization runs
 * either on that executor at construction or inside the first load task, depending on the
 * settings' policy. Because load tasks run on the same single thread, a load queued after a
 * construction-time init starts only once that init completes, fails or times out. A load with a
 * bid payload gets a random object id that showAd later hands to Unity. The nested load and show
 * listeners forward Unity callbacks to the AdListener.
 */
package com.melravo.sdk.providers.unity;

import ads.AdListener;
import ads.core.ServiceLocator;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import app.timeout.AdRequestContext;
import app.util.ErrorLogger;
import app.util.SdkLogger;

import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdNetworkInitializationMode;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.SyncBidderTokenProvider;
import com.melravo.sdk.mediation.MediationAd;
import com.melravo.sdk.mediation.Pam;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsLoadOptions;
import com.unity3d.ads.UnityAdsShowOptions;
import com.unity3d.ads.metadata.MetaData;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class UnityFullScreenAdProvider implements MediationAd, SyncBidderTokenProvider, Proguard.KeepMethods {

    /**
     * Counted down by either init callback, and awaited by the init path and by getBidderToken; it
     * is volatile because a retry swaps in a new latch that other threads must see.
     */
    private static volatile CountDownLatch initLatch = new CountDownLatch(1);
    /**
     * Set by the first init attempt so later instances skip initializing; the init failure
     * callback clears it so a later construction or load can try again.
     */
    private static AtomicBoolean initCalled = new AtomicBoolean(false);
    /**
     * A single thread serializes init and load tasks, so loads never run concurrently with each
     * other or with an init in progress.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The consent value last pushed to Unity, kept across instances so loads with unchanged
     * consent skip rewriting the metadata.
     */
    private static Pam.PrivacyConsent lastConsent = null;

    private final String gameId;
    private final String placementId;
    private final UnityLoadListener loadListener;
    private final UnityShowListener showListener;
    private final AdType adType;
    private final AppMediationSettings settings;
    private final AdListener listener;

    /**
     * Id of the current bidding load, shared between load and showAd; it is null when the last
     * load had no payload.
     */
    private String objectId;

    public UnityFullScreenAdProvider(AdRequestContext adRequestContext, AdListener listener) {
        placementId = UnityIdHelper.extractPlacementId(adRequestContext.getUnitId());
        adType = adRequestContext.getAdType();
        settings = adRequestContext.getSettings();
        gameId = adRequestContext.getAppId();
        this.listener = listener;

        loadListener = new UnityLoadListener();
        showListener = new UnityShowListener();
        initializeOnConstructIfNeeded(adRequestContext.getContext());
    }

    /**
     * Every call makes and stores a new UUID, replacing the previous one, so the next showAd
     * refers to this load's ad.
     */
    private UnityAdsLoadOptions getLoadOptionsForBidPayload(String payload) {
        objectId = UUID.randomUUID().toString();
        UnityAdsLoadOptions unityAdsLoadOptions = new UnityAdsLoadOptions();
        unityAdsLoadOptions.setAdMarkup(payload);
        unityAdsLoadOptions.setObjectId(objectId);
        return unityAdsLoadOptions;
    }

    public static String getSdkVersion() {
        return UnityAds.getVersion();
    }

    /**
     * Returning null makes showAd use the show overload without options, which happens for
     * non-bidding loads or before any load.
     */
    private UnityAdsShowOptions getUnityShowOptionsForBidPayload() {
        if (objectId == null) {
            return null;
        }
        UnityAdsShowOptions unityAdsShowOptions = new UnityAdsShowOptions();
        unityAdsShowOptions.setObjectId(objectId);
        return unityAdsShowOptions;
    }

    private void initializeOnConstructIfNeeded(Context context) {
        if (settings.getAdNetworksInitializationPolicy() != AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION) {
            return;
        }

        // The init is queued on the shared executor rather than run inline, so construction does
        // not block on Unity initializing.
        executor.submit(() -> waitForUnityAdsInitializeIfNeeded(context));
    }

    private void initializeOnLoadIfNeeded(Context context) {
        if (settings.getAdNetworksInitializationPolicy() != AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD) {
            return;
        }

        // Runs inline because load already calls this from inside its executor task.
        waitForUnityAdsInitializeIfNeeded(context);
    }

    private void notifyAdLoaded() {
        listener.onLoaded();
    }

    private void setConsentToUnity(Context context) {
        Pam.PrivacyConsent privacyConsent = Pam.getInstance().getPrivacyConsent();
        // Comparing the enum by reference is enough; when consent is unchanged, no metadata is
        // written.
        if (lastConsent == privacyConsent) {
            return;
        }
        lastConsent = privacyConsent;
        SdkLogger.logDebug("Setting unity consent to: " + privacyConsent.name());

        // Only NON_RESTRICTED counts as consent: if consent moves from NON_RESTRICTED to any other
        // value, both keys are committed as false once, and later loads with that same value skip
        // this.
        boolean isConsent = privacyConsent == Pam.PrivacyConsent.NON_RESTRICTED;
        // set privacy.consent
        final MetaData usermetadata = new MetaData(context);
        usermetadata.set("privacy.consent", isConsent);
        usermetadata.commit();

        final MetaData gdprMetaData = new MetaData(context);
        gdprMetaData.set("gdpr.consent", isConsent);
        gdprMetaData.commit();
    }

    private void setGoogleFamilyCompliance(Context context) {
        // update privacy metadata
        final MetaData privacyMetaData = new MetaData(context);
        privacyMetaData.set("privacy.mode", "none"); // for GF Compliance
        privacyMetaData.commit();
    }

    /**
     * synchronized only guards this instance; across instances, initCalled.getAndSet lets just the
     * first caller continue until a failure resets it.
     */
    private synchronized void waitForUnityAdsInitializeIfNeeded(Context context) {
        if (initCalled.getAndSet(true)) {
            SdkLogger.logDebug("UnityAds init already called - skipping.");
            return;
        }

        // These early returns leave initCalled set, so later calls also skip initialization.
        if (Build.VERSION.SDK_INT < 19) {
            ErrorLogger errorLogger = ServiceLocator.getService(ErrorLogger.class);
            errorLogger.logMessage("Unity supports SDK 19 and up");
            return;
        }

        if (UnityAds.isInitialized()) {
            return;
        }

        try {
            SdkLogger.logDebug("UnityAds initializing...");
            // A retry after a failed init waits on a fresh latch.
            if (initLatch.getCount() == 0) {
                initLatch = new CountDownLatch(1);
            }

            // Privacy mode metadata is committed before initialize is called.
            setGoogleFamilyCompliance(context);

            UnityAds.initialize(
                    context,
                    gameId,
                    settings.isInTestMode(),
                    new IUnityAdsInitializationListener() {
                        @Override
                        public void onInitializationComplete() {
                            SdkLogger.logEntered();
                            // Success releases every waiter and leaves initCalled true, so no
                            // second initialization is attempted.
                            initLatch.countDown();
                        }

                        @Override
                        public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                            SdkLogger.logEntered();
                            // Counting down releases waiters right away instead of at the timeout,
                            // and clearing initCalled lets the next construction or load retry on
                            // a fresh latch.
                            initLatch.countDown();
                            initCalled.set(false);

                            SdkLogger.logFailure("Failed to initialize: " + message);

                            ErrorLogger errorLogger = ServiceLocator.getService(ErrorLogger.class);
                            errorLogger.logMessage("UnityAds init failed: " + message);
                        }
                    }
            );

            // Blocks the executor thread for at most the configured seconds; after a timeout
            // execution continues, and the load task then checks isInitialized itself.
            initLatch.await(settings.getUnityExactSecondsToWaitForInit(), TimeUnit.SECONDS);
        } catch (Throwable throwable) {
            ErrorLogger errorLogger = ServiceLocator.getService(ErrorLogger.class);
            errorLogger.logException(throwable);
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
        try {
            // Waits up to the same timeout for initialization; after a timeout or an exception the
            // token is still requested from Unity.
            initLatch.await(settings.getUnityExactSecondsToWaitForInit(), TimeUnit.SECONDS);
        } catch (Throwable throwable) {
            ErrorLogger errorLogger = ServiceLocator.getService(ErrorLogger.class);
            errorLogger.logException(throwable);
        }

        return UnityAds.getToken();
    }

    @Override
    public void load(Context context, String bidPayload) {
        SdkLogger.logEntered();

        // onLoadCalled is reported even when the load then fails at once on API levels below 19.
        listener.onLoadCalled();

        if (Build.VERSION.SDK_INT < 19) {
            ErrorLogger errorLogger = ServiceLocator.getService(ErrorLogger.class);
            errorLogger.logMessage("Unity supports SDK 19 and up");
            listener.onLoadFailed("Unity supports SDK 19 and up", AdError.INVALID_REQUEST);
            return;
        }

        // Queued behind any pending init task on the shared single thread.
        executor.submit(() -> {
            try {
                initializeOnLoadIfNeeded(context);

                // If Unity is still not initialized after the wait, the load fails with
                // NOT_CONFIGURED rather than calling Unity.
                if (UnityAds.isInitialized()) {
                    SdkLogger.logVerbose("Unity Load Runner");

                    setConsentToUnity(context);

                    // A plain load clears objectId so the following showAd uses the overload
                    // without options.
                    if (bidPayload == null) {
                        objectId = null;
                        UnityAds.load(placementId, loadListener);
                    } else {
                        UnityAdsLoadOptions loadOptions = getLoadOptionsForBidPayload(bidPayload);
                        UnityAds.load(placementId, loadOptions, loadListener);
                    }

                } else {
                    listener.onLoadFailed("not initialized", AdError.NOT_CONFIGURED);
                }
            } catch (Throwable t) {
                ErrorLogger errorLogger = ServiceLocator.getService(ErrorLogger.class);
                errorLogger.logError("FAILED TO LOAD", t);
                // Any throwable in the task becomes an INTERNAL_ERROR load failure carrying its
                // message.
                listener.onLoadFailed(t.getMessage(), AdError.INTERNAL_ERROR);
            }
        });
    }

    @Override
    public void showAd(Context activityContext) {
        try {
            SdkLogger.logVerbose(placementId);
            listener.onShowCalled();

            if (Build.VERSION.SDK_INT < 19) {
                ErrorLogger errorLogger = ServiceLocator.getService(ErrorLogger.class);
                errorLogger.logMessage("Unity supports SDK 19 and up");
                listener.onShowFailed("Unity supports SDK 19 and up");
                return;
            }

            UnityAdsShowOptions unityShowAdsOptions = getUnityShowOptionsForBidPayload();
            if (unityShowAdsOptions == null) {
                // activityContext must be an Activity; a failed cast is caught below and reported
                // as "exception".
                UnityAds.show((Activity) activityContext, placementId, showListener);
            } else {
                UnityAds.show((Activity) activityContext, placementId, unityShowAdsOptions, showListener);
            }

        } catch (Throwable throwable) {
            SdkLogger.logError("error:", throwable);
            ErrorLogger errorLogger = ServiceLocator.getService(ErrorLogger.class);
            errorLogger.logError("FAILED TO SHOW", throwable);

            listener.onShowFailed("exception");
        }
    }

    public String getName() {
        return "Unity";
    }

    private class UnityLoadListener implements IUnityAdsLoadListener {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            notifyAdLoaded();
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId,
                                           UnityAds.UnityAdsLoadError error,
                                           String message) {
            SdkLogger.logVerbose(placementId + ": " + message);

            // Every Unity load error is reported as NO_FILL, with text such as "NO_FILL:message"
            // built from the error and message.
            listener.onLoadFailed(error + ":" + message, AdError.NO_FILL);
            SdkLogger.logFailure("Failed to load: " + message);
        }
    }

    private class UnityShowListener implements IUnityAdsShowListener {
        @Override
        public void onUnityAdsShowComplete(String placementId,
                                           UnityAds.UnityAdsShowCompletionState error) {
            // Unity reports show events for all placements, so events for another placement id are
            // ignored.
            if (!UnityFullScreenAdProvider.this.placementId.equals(placementId)) {
                return;
            }

            SdkLogger.logVerbose(UnityFullScreenAdProvider.this.placementId + " " + error.name());

            // The reward is sent only for rewarded ads that reached COMPLETED; onClosed follows
            // for every completion state.
            if (adType == AdType.REWARDED_VIDEO && error == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                listener.onRewardedVideoCompleted();
            }
            listener.onClosed();
        }

        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
            if (!UnityFullScreenAdProvider.this.placementId.equals(placementId)) {
                return;
            }

            ErrorLogger errorLogger = ServiceLocator.getService(ErrorLogger.class);
            errorLogger.logMessage("UnityAdsErrorCalled: " + error.name() + " on: " + placementId);

            // If Unity is no longer initialized, the failure is only logged and the listener gets
            // no show failure.
            if (UnityAds.isInitialized()) {
                listener.onShowFailed(error.name());
            }
        }

        @Override
        public void onUnityAdsShowStart(String placementId) {
            if (UnityFullScreenAdProvider.this.placementId.equals(placementId)) {
                listener.onShown();
            }
        }

        @Override
        public void onUnityAdsShowClick(String placementId) {
            if (UnityFullScreenAdProvider.this.placementId.equals(placementId)) {
                listener.onClicked();
            }
        }
    }

}
