/*
 * Adapts the Vungle SDK to the mediation interfaces for full-screen ads: it initializes Vungle,
 * loads a placement with or without bid markup, shows it, and hands out bidder tokens.
 * Construction and every load are queued on one shared single-thread executor, which first waits
 * on a shared latch for Vungle's init callback; the Vungle load call itself then runs on the UI
 * thread. The adMarkup field ties a bid load to the matching canPlayAd and playAd calls in showAd.
 * adInProgress is set when a load succeeds and cleared when the ad ends or fails to show, and
 * bidder tokens are withheld while it is set.
 */
package com.melravo.sdk.providers.vungle;

import android.content.Context;

import ads.AdListener;
import ads.core.ServiceLocator;
import app.timeout.AdRequestContext;
import app.tracking.SdkVersionReader;
import app.util.ErrorLogger;
import app.util.SdkLogger;
import app.util.ThreadUtils;

import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdNetworkInitializationMode;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.SyncBidderTokenProvider;
import com.melravo.sdk.mediation.MediationAd;
import com.melravo.sdk.mediation.Pam;
import com.vungle.warren.BuildConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.VungleSettings;
import com.vungle.warren.error.VungleException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class VungleFullScreenAdProvider implements MediationAd, SyncBidderTokenProvider, Proguard.KeepMethods {
    /**
     * Shared by all instances and counted down by both init callbacks; replaced with a fresh latch
     * when a new init starts after the old one has reached zero.
     */
    public static volatile CountDownLatch initLatch = new CountDownLatch(1);
    /**
     * One thread for all instances, so init waits and load requests run strictly in submission
     * order and never overlap.
     */
    public static ExecutorService executor =  Executors.newSingleThreadExecutor();
    /**
     * Process-wide Vungle app id, stored by each constructor that passes the check below.
     */
    private static String appId;
    private final Context context;
    private final AdType adType;
    private final String placementId;
    private final AdListener listener;
    private final AppMediationSettings settings;
    /**
     * Bid markup from the last load that took the bid path; null means the placement was loaded
     * without markup, and showAd picks its canPlayAd and playAd overloads from this.
     */
    private String adMarkup;
    /**
     * True from a successful load until the ad closes or fails to show; while it is true,
     * getBidderToken returns null.
     */
    private boolean adInProgress;

    public VungleFullScreenAdProvider(AdRequestContext requestContext, AdListener listener) {
        adType = requestContext.getAdType();

        // While no id is stored any id is accepted; once one is stored, a different id, null
        // included, throws before any instance field is set.
        if (VungleFullScreenAdProvider.appId != null && !VungleFullScreenAdProvider.appId.equals(requestContext.getAppId())) {
            throw new IllegalStateException("Vungle App can use only one Vungle app Id.");
        }
        VungleFullScreenAdProvider.appId = requestContext.getAppId();
        context = requestContext.getContext();
        placementId = requestContext.getUnitId();
        settings = requestContext.getSettings();
        this.listener = listener;
        // Starts init in the background only when the settings choose init on construction;
        // otherwise the queued wait returns at once.
        executor.submit(() -> {
            waitForVungleToInitializeIfNeeded(AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION);
        });
    }

    public static String getSdkVersion() {
        return SdkVersionReader.readVersionName(BuildConfig.class);
    }

    @Override
    public void dispose() {
        listener.destroy();
    }

    @Override
    public AdType getAdType() {
        return adType;
    }

    /**
     * @return Bidder token if ready
     */
    @Override
    public String getBidderToken() {
        // A loaded ad that has not finished blocks new tokens: after onAdLoad sets the flag, calls
        // return null until onAdEnd or a show failure clears it.
        if (adInProgress) {
            SdkLogger.logDebug("Vungle token null because have ad in progress");
            return null;
        }
        return Vungle.getAvailableBidTokens(context, placementId, -1);
    }

    @Override
    public void load(Context context, final String adMarkup) {
        try {
            SdkLogger.logEntered();
            // Reported at once on the caller's thread, before any init wait.
            listener.onLoadCalled();
            // Queued behind any pending init wait, so a load issued right after construction waits
            // for that init to finish or time out.
            executor.submit(()-> {
                try {
                    // Triggers init here only when the settings choose init on first load; if the
                    // wait times out or init fails, Vungle stays uninitialized and the else branch
                    // reports NOT_CONFIGURED.
                    waitForVungleToInitializeIfNeeded(AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD);
                    if (Vungle.isInitialized()) {
                        // The context argument of load, not the field, is passed through to
                        // loadInternal.
                        ThreadUtils.runOnUiThread(() -> {
                            loadInternal(context, placementId, adMarkup);
                        });
                    } else {
                        listener.onLoadFailed("not initialized", AdError.NOT_CONFIGURED);
                    }
                } catch (Throwable e) {
                    SdkLogger.logError("error: ", e);
                    ErrorLogger logger = ServiceLocator.getService(ErrorLogger.class);
                    logger.logError("FAILED TO LOAD", e);
                    listener.onLoadFailed(e.getMessage(), AdError.INTERNAL_ERROR);
                }
            });
        } catch (Throwable e) {
            ErrorLogger logger = ServiceLocator.getService(ErrorLogger.class);
            logger.logException(e);
        }
    }

    private void loadInternal(Context context, String placementId, String adMarkup) {
        try {
            Vungle.Consent consentStatus;
            // Every consent other than NON_RESTRICTED maps to OPTED_OUT, and the same status is
            // sent both as general consent and as CCPA status.
            if (Pam.getInstance().getPrivacyConsent() == Pam.PrivacyConsent.NON_RESTRICTED) {
                consentStatus = Vungle.Consent.OPTED_IN;
            } else {
                consentStatus = Vungle.Consent.OPTED_OUT;
            }
            Vungle.updateConsentStatus(consentStatus, "1.0.0");
            //noinspection ConstantConditions
            Vungle.updateCCPAStatus(consentStatus);

            LoadAdCallback loadAdCallback = new LoadAdCallback() {
                @Override
                public void onAdLoad(String id) {
                    SdkLogger.logEntered(id);
                    listener.onLoaded();
                    // Marks a ready ad so bidder tokens are withheld until it is shown to the end
                    // or fails.
                    adInProgress = true;
                }

                @Override
                public void onError(String id, VungleException exception) {
                    SdkLogger.logEntered(id + ": " + exception.getLocalizedMessage() + exception.getExceptionCode());
                    // Drops the markup so a later show does not check a failed bid; the failure is
                    // reported as NO_FILL with the Vungle code, a colon and the message.
                    VungleFullScreenAdProvider.this.adMarkup = null;
                    listener.onLoadFailed(exception.getExceptionCode() + ":" + exception.getMessage(), AdError.NO_FILL);
                    SdkLogger.logError("Failed to load: ", exception);
                }
            };

            // Null markup means a plain placement load; otherwise the markup is stored before the
            // bid load so that showAd checks and plays the same bid.
            if (adMarkup == null) {
                this.adMarkup = null;
                Vungle.loadAd(placementId, loadAdCallback);
            } else {
                this.adMarkup = adMarkup;
                Vungle.loadAd(placementId, adMarkup, null, loadAdCallback);
            }
        } catch (Throwable t) {
            SdkLogger.logError("error: ", t);
            // Uses the message-only failure overload, so no AdError is passed here.
            listener.onLoadFailed(t.getMessage());
        }
    }

    private void waitForVungleToInitializeIfNeeded(AdNetworkInitializationMode networkInitializationMode) {
        // Returns at once when Vungle already reports initialized or when the given mode differs
        // from the configured policy.
        if (!Vungle.isInitialized()) {
            // wait for on init to be called
            if (networkInitializationMode == settings.getAdNetworksInitializationPolicy()) {
                try {
                    // A retry after a failed init waits on a fresh latch.
                    if (initLatch.getCount() == 0) {
                        initLatch = new CountDownLatch(1);
                    }
                    VungleSettings vungleSettings = new VungleSettings.Builder().build();
                    Vungle.init(appId, context.getApplicationContext(), new InitCallback() {
                        @Override
                        public void onSuccess() {
                            SdkLogger.logEntered();
                            // Both init outcomes release the waiter; only a later
                            // Vungle.isInitialized check tells success from failure.
                            initLatch.countDown();
                        }

                        @Override
                        public void onError(VungleException exception) {
                            try {
                                SdkLogger.logEntered();
                                initLatch.countDown();
                                SdkLogger.logError("Failed to initialize: ", exception);
                                ErrorLogger logger = ServiceLocator.getService(ErrorLogger.class);
                                logger.logError("Vungle init failed: " + exception.getLocalizedMessage(), exception);
                            } catch (Throwable t) {
                                SdkLogger.logError("Thrown while failed to initialize: ", t);
                            }
                        }

                        @Override
                        public void onAutoCacheAdAvailable(String s) {

                        }
                    }, vungleSettings);

                    // The boolean result is ignored: after the configured number of seconds the
                    // executor moves on even if init is still running. For example, with a limit
                    // of 10, a load queued behind a slow init waits about 10 seconds and then
                    // fails its isInitialized check.
                    initLatch.await(settings.getVungleMaxSecondsToWaitForInit(), TimeUnit.SECONDS);
                } catch (Throwable t) {
                    SdkLogger.logError("error: ", t);
                    ErrorLogger logger = ServiceLocator.getService(ErrorLogger.class);
                    logger.logException(t);
                }
            }
        }
    }

    @Override
    public void showAd(Context context) {
        try {
            listener.onShowCalled();
            // Picks the check that matches how the ad was loaded: the markup overload after a bid
            // load, otherwise the plain placement check.
            if (adMarkup == null ? !Vungle.canPlayAd(placementId) : !Vungle.canPlayAd(placementId, adMarkup)) {
                ErrorLogger logger = ServiceLocator.getService(ErrorLogger.class);
                logger.logException(new IllegalStateException("Expecting ad to be ready but got can't play: " + placementId));
                listener.onShowFailed("not ready");
                // A failed readiness check clears the in-progress flag so bidder tokens become
                // available again.
                adInProgress = false;
            } else {
                    PlayAdCallback playAdCallback = new PlayAdCallback() {
                        @Override
                        public void creativeId(String placementId) {

                        }

                        @Override
                        public void onAdEnd(String placementId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {

                        }

                        @Override
                        public void onAdEnd(String id) {
                            // The single-argument end callback is the one that reports closing and
                            // re-enables bidder tokens; the other end callback does nothing.
                            listener.onClosed();
                            adInProgress = false;
                        }

                        @Override
                        public void onAdStart(String id) {
                            SdkLogger.logEntered();
                            listener.onOpened();
                        }

                        @Override
                        public void onAdClick(String id) {
                            listener.onClicked();
                        }

                        @Override
                        public void onAdRewarded(String id) {
                            listener.onRewardedVideoCompleted();
                        }

                        @Override
                        public void onAdLeftApplication(String id) {
                        }

                        @Override
                        public void onError(String placementId, VungleException exception) {
                            SdkLogger.logEntered();
                            SdkLogger.logError("Failed to play ad: ", exception);
                            // Playback errors clear the flag, report Vungle's message as a show
                            // failure, and are then logged.
                            adInProgress = false;
                            listener.onShowFailed(exception.getLocalizedMessage());
                            ErrorLogger logger = ServiceLocator.getService(ErrorLogger.class);
                            logger.logError("FAILED TO SHOW", exception);
                        }

                        @Override
                        public void onAdViewed(String placementId) {
                            SdkLogger.logEntered();
                            // onAdViewed, not onAdStart, is what counts as an impression.
                            listener.onImpression();
                        }
                    };

                    if (adMarkup == null) {
                        // Plain play for markup-free loads; null is passed as the ad config.
                        Vungle.playAd(placementId, null, playAdCallback);
                    } else {
                        Vungle.playAd(placementId, adMarkup, null, playAdCallback);
                        // The bid is spent once played, so the next show checks its own load.
                        this.adMarkup = null;
                    }
            }
        } catch (Throwable t) {
            // Any exception while checking or starting playback becomes a show failure with the
            // text "exception" and clears the flag.
            ErrorLogger logger = ServiceLocator.getService(ErrorLogger.class);
            logger.logException(t);
            listener.onShowFailed("exception");
            adInProgress = false;
        }
    }

    public String getName() {
        return "Vungle";
    }
}
