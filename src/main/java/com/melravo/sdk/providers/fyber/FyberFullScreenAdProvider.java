/*
 * Adapts one Fyber ad spot to MediationAd, forwarding request, display and reward callbacks to
 * AdListener. Init and load steps run on one shared single-thread executor, so a load queued after
 * a construction-time init waits for that init to finish or time out. Init happens at most once
 * per process, guarded by a static flag and by a latch that the SDK's status callback releases.
 * load then creates a spot with a fullscreen controller and requests the ad. The success callback
 * attaches this object for events and rewards before reporting loaded.
 */
package com.melravo.sdk.providers.fyber;

import ads.AdListener;
import ads.core.ServiceLocator;
import ads.core.SessionStore;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.timeout.AdRequestContext;
import app.util.ErrorLogger;
import app.util.SdkLogger;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullScreenAdRewardedListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdNetworkInitializationMode;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.MediationAd;
import com.melravo.sdk.mediation.Pam;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class FyberFullScreenAdProvider implements MediationAd, InneractiveAdSpot.RequestListener,
        InneractiveFullscreenAdEventsListener,
        InneractiveFullScreenAdRewardedListener, Proguard.KeepMethods {

  /**
   * Shared by all instances; tasks run one at a time in submission order.
   */
  private static final ExecutorService executor = Executors.newSingleThreadExecutor();
  private final AdType adType;
  private final AppMediationSettings settings;
  private final String appId;
  private final String spotId;

  private final
  AdListener listener;

  private InneractiveAdSpot spot;
  private static final AtomicBoolean initStarted = new AtomicBoolean(false);
  /**
   * Counted down once, on success or on failure, and never replaced, so the flag above prevents
   * any second init attempt.
   */
  private static final CountDownLatch initLatch = new CountDownLatch(1);

  public FyberFullScreenAdProvider(AdRequestContext context, AdListener listener) {
    this.adType = context.getAdType();
    this.appId = context.getAppId();
    // The unit id is used whole as the spot id.
    this.spotId = context.getUnitId();
    this.settings = context.getSettings();
    this.listener = listener;
    initializeOnConstructIfNeeded(context.getContext());
  }

  /**
   * Maps Fyber codes onto the mediation error set; any code not listed falls through to UNKNOWN.
   */
  private AdError fyberErrorToOctopusError(InneractiveErrorCode errorCode) {
    switch (errorCode) {

      case LOAD_TIMEOUT:
        return AdError.TIMEOUT;

      case CANCELLED:
      case CONNECTION_ERROR:
      case CONNECTION_TIMEOUT:
        return AdError.NETWORK_ERROR;

      case SPOT_DISABLED:
        return AdError.DISABLED;

      case SERVER_INVALID_RESPONSE:
        return AdError.SERVER_ERROR;

      case NO_FILL:
        return AdError.NO_FILL;

      case SERVER_INTERNAL_ERROR:
        return AdError.INTERNAL_ERROR;

      case ERROR_CONFIGURATION_NO_SUCH_SPOT:
      case ERROR_CONFIGURATION_MISMATCH:
        return AdError.NOT_CONFIGURED;

      default:
        return AdError.UNKNOWN;
    }
  }

  private static String getOrCreateRandomUserId(Context context) {
    String melravoExternalUserId =
            Pam.getInstance().getExternalUserId();

    // A non-empty external id wins; otherwise a generated id is persisted in fyber_prefs and
    // reused on later calls.
    if (!TextUtils.isEmpty(melravoExternalUserId)) {
      return melravoExternalUserId;
    }

    SharedPreferences prefs = context.getSharedPreferences("fyber_prefs", Context.MODE_PRIVATE);

    String fyberUserId = prefs.getString("fyberUserId", null);
    if (fyberUserId == null) {
      fyberUserId = UUID.randomUUID().toString();
      SharedPreferences.Editor editor = prefs.edit();
      editor.putString("fyberUserId", fyberUserId).apply();
    }

    return fyberUserId;
  }

  public static String getSdkVersion() {
    return InneractiveAdManager.getVersion();
  }

  private void initializeOnConstructIfNeeded(final Context context) {
    if (settings.getAdNetworksInitializationPolicy()
            != AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION) {
      return;
    }
    // Submitted to the executor so that construction does not block on the init wait.
    executor.submit(() -> waitForUnityAdsInitializeIfNeeded(context));
  }

  private void initializeOnLoadIfNeeded(final Context context) {
    if (settings.getAdNetworksInitializationPolicy()
            != AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD) {
      return;
    }
    // Called from the load task, which is already on the executor, so init runs inline before the
    // spot is created.
    waitForUnityAdsInitializeIfNeeded(context);
  }

  private static void setFyberConsentStatus(Pam.PrivacyConsent status) {
    // Only the two listed values change Fyber's consent settings; any other value leaves them as
    // they are.
    switch (status) {
      case NON_RESTRICTED:
        InneractiveAdManager.setGdprConsent(true);
        InneractiveAdManager.setUSPrivacyString("1YNN");
        break;
      case RESTRICTED:
        InneractiveAdManager.setGdprConsent(false);
        InneractiveAdManager.setUSPrivacyString("1YYN");
        break;
    }
  }

  /**
   * Does nothing unless the user is under age.
   */
  private static void setUnderAgeOfConsent(Context context) {
    SessionStore sessionStore = ServiceLocator.getService(SessionStore.class);

    if (!sessionStore.isUserUnderAge()) {
      return;
    }

    InneractiveAdManager.currentAudienceAppliesToCoppa();
  }

  /**
   * The method lock is per instance; the static flag is what limits init to a single call across
   * instances.
   */
  private synchronized void waitForUnityAdsInitializeIfNeeded(final Context context) {
    if (initStarted.getAndSet(true)) {
      SdkLogger.logDebug("Fyber init already called - skipping.");
      return;
    }

    SdkLogger.logDebug("Fyber initalizing...");

    try {
      // Consent, user id and the COPPA flag are applied in the success callback, after the SDK is
      // up; a failed init skips them.
      InneractiveAdManager.initialize(context, this.appId, status -> {
        switch (status) {
          case SUCCESSFULLY:
            InneractiveAdManager.setUserId(getOrCreateRandomUserId(context));
            setFyberConsentStatus(Pam.getInstance().getPrivacyConsent());
            setUnderAgeOfConsent(context);
            initLatch.countDown();
            SdkLogger.logDebug("Fyber initialized");
            break;
          default:
            SdkLogger.logError("Fyber failed to initialize");
            ServiceLocator.getService(ErrorLogger.class)
                    .logMessage("Fyber Initialization failed: " + status.name());
            initLatch.countDown();
            break;
        }
      });

      // Blocks the executor thread for up to the configured seconds, which also holds back any
      // queued load.
      initLatch.await(settings.getUnityExactSecondsToWaitForInit(), TimeUnit.SECONDS);

    } catch (Throwable throwable) {
      ServiceLocator.getService(ErrorLogger.class).logException(throwable);
    }

  }

  @Override
  public void dispose() {
    listener.destroy();
    // spot is null if load never reached spot creation.
    if (spot != null) {
      spot.destroy();
    }
  }

  @Override
  public AdType getAdType() {
    return adType;
  }

  @Override
  public void load(final Context context, String unitId) {
    SdkLogger.logEntered();
    listener.onLoadCalled();

    executor.submit(() -> {
      try {
              /*
              initializes Fyber here only if the settings
              ask for initialization on the first load.
               */
        initializeOnLoadIfNeeded(context);

        // Checked even after the wait, because the latch is also released on failure and the wait
        // can time out.
        if (!InneractiveAdManager.wasInitialized()) {
          SdkLogger.logError("Load called but not initialized. failing load.");
          listener.onLoadFailed("not initialized");
          return;
        }

        // Each load replaces the spot field with a freshly created spot.
        spot = InneractiveAdSpotManager.get().createSpot();

        InneractiveFullscreenUnitController unitController = new InneractiveFullscreenUnitController();

        spot.addUnitController(unitController);

        InneractiveAdRequest request = new InneractiveAdRequest(spotId);

        // The listener is set before requestAd so that the success or failure callback reaches
        // this object.
        spot.setRequestListener(FyberFullScreenAdProvider.this);
        spot.requestAd(request);

      } catch (Throwable e) {
        ErrorLogger errorLogger = ServiceLocator.getService(ErrorLogger.class);
        errorLogger.logException(e);
        listener.onLoadFailed("EXCEPTION:" + e.getMessage());
      }
    });
  }

  @Override
  public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
    listener.onClicked();
  }

  @Override
  public void onAdDismissed(InneractiveAdSpot inneractiveAdSpot) {
    listener.onClosed();
  }

  @Override
  public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
    listener.onShowFailed(adDisplayError.getMessage());
  }

  @Override
  public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
    listener.onShown();
  }

  @Override
  public void onAdRewarded(InneractiveAdSpot inneractiveAdSpot) {
    listener.onRewardedVideoCompleted();
  }

  @Override
  public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {

  }

  @Override
  public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {

  }

  @Override
  public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
    // Passes both the raw code name and the mapped error, e.g. NO_FILL gives AdError.NO_FILL.
    listener.onLoadFailed(inneractiveErrorCode.name(), fyberErrorToOctopusError(inneractiveErrorCode));
  }

  @Override
  public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
    // Reads the controller from the spot field and attaches the rewarded and events listeners
    // here, so display and reward callbacks come back to this object.
    InneractiveFullscreenUnitController unitController = (InneractiveFullscreenUnitController) spot.getSelectedUnitController();
    unitController.setRewardedListener(this);
    unitController.setEventsListener(this);
    listener.onLoaded();
  }

  @Override
  public void showAd(Context context) {

    try {
      SdkLogger.logEntered();
      listener.onShowCalled();

      // spot is null before the load task creates it, and isReady covers a spot that has no ad
      // yet.
      if (spot == null || !spot.isReady()) {
        listener.onShowFailed("not ready");
        return;
      }

      InneractiveFullscreenUnitController fullscreenUnitController = (InneractiveFullscreenUnitController) spot.getSelectedUnitController();
      // context must be an Activity; any other Context throws ClassCastException, which the catch
      // turns into an "exception" show failure.
      fullscreenUnitController.show((Activity) context);

    } catch (Throwable e) {
      SdkLogger.logError("error:", e);
      ServiceLocator.getService(ErrorLogger.class).logError("FAILED TO SHOW", e);
      listener.onShowFailed("exception");
    }
  }

  public String getName() {
    return "Fyber";
  }

}
