/*
 * Bridges one DraraTix placement to the mediation layer's MediationAd contract and turns placement
 * callbacks into AdListener events. SDK startup goes through DraratixInitializer, either at
 * construction or at the first load, depending on the settings' initialization policy. load waits
 * on a background thread for the shared init latch. It then fetches the placement, registers this
 * object as its listener and requests an ad. showAd only proceeds once that placement reports an
 * ad available.
 */
package com.melravo.sdk.providers.draratix;

import ads.AdListener;
import ads.core.ServiceLocator;

import android.content.Context;

import app.timeout.AdRequestContext;
import app.util.ErrorLogger;
import app.util.SdkLogger;

import com.draratix.android.sdk.core.DraraTix;
import com.draratix.android.sdk.core.DraraTixErrors;
import com.draratix.android.sdk.core.DraraTixState;
import com.draratix.android.sdk.placement.Placement;
import com.draratix.android.sdk.placement.RewardedPlacementListener;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.mediation.AdNetworkInitializationMode;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.MediationAd;
import com.melravo.sdk.mediation.Reward;

/**
 * Adapts one DraraTix placement to MediationAd. SDK init is shared across providers through
 * DraratixInitializer.
 */
public class DraratixFullScreenAdProvider implements MediationAd, RewardedPlacementListener,
        Proguard.KeepMethods {

  private final AdType adType;
  private final AppMediationSettings settings;
  private final String appId;
  private final String placementId;

  private final
  AdListener listener;

  private Placement placement;

  public DraratixFullScreenAdProvider(AdRequestContext context, AdListener listener) {
    this.adType = context.getAdType();
    this.appId = context.getAppId();
    // The unit id must contain a colon, and the part after the first colon is the placement, e.g.
    // "app:rewarded1" gives "rewarded1"; without a colon the index 1 lookup throws here in the
    // constructor.
    this.placementId = context.getUnitId().split(":")[1];
    this.settings = context.getSettings();
    this.listener = listener;
    // Has an effect only under the on-construction policy; load makes the matching call for the
    // on-first-load policy.
    initializeSDKIfNeeded(context.getContext(), AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION );
  }

  public static String getSdkVersion(){
    return DraratixInitializer.getSdkVersion();
  }

  private void initializeSDKIfNeeded(Context context,
                                     AdNetworkInitializationMode mode) {
    // Each caller passes the mode it stands for, so at most one of the constructor and load
    // triggers init, and DraratixInitializer.initializeOnce further limits it to once per process.
    if(mode == settings.getAdNetworksInitializationPolicy()){
          DraratixInitializer.initializeOnce(context, appId, settings.getLoadAdTimeoutSecondsByNetwork(AdNetworkType.DRARATIX));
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
  public void load(final Context context, String unitId) {
    try {

      SdkLogger.logEntered();

      listener.onLoadCalled();

      initializeSDKIfNeeded(context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD );

      final DraratixFullScreenAdProvider provider = this;

      // The wait can block for up to the network's load timeout, so it runs on its own thread;
      // listener callbacks from inside it therefore arrive off the caller's thread.
      new Thread(() -> {
        try {
          boolean init =
                  DraratixInitializer.awaitInitialization(
                          settings.getLoadAdTimeoutSecondsByNetwork(AdNetworkType.DRARATIX));

                      // The latch is released by both the success and the failure callback, so a
                      // true result alone does not mean the SDK is ready; the state check tells
                      // them apart, and a failed init reports INIT_TIMED_OUT.
                      if (init) {
                        if (DraraTix.INSTANCE.getInitializationState() == DraraTixState.INITIALIZATION_COMPLETE) {
                          placement = DraraTix.INSTANCE.getPlacement(placementId);
                          // The listener is set before loadAd so that onAdAvailable or
                          // onAdNotAvailable reach this object.
                          placement.setPlacementListener(provider);
                          placement.loadAd();
                        } else {
                          SdkLogger.logError("Load called but not initialized. failing load.");
                          listener.onLoadFailed("INIT_TIMED_OUT");
                        }
                      } else {
                        // The timeout elapsed before either init callback fired.
                        listener.onLoadFailed("TIMED_OUT");
                      }
                } catch (Throwable e) {
                  ServiceLocator.getService(ErrorLogger.class).logError("FAILED TO LOAD", e);
                  listener.onLoadFailed("EXCEPTION_WHILE_INIT:" + e.getMessage());
                }
              }).start();
    } catch (Throwable e) {
      ErrorLogger errorLogger = ServiceLocator.getService(ErrorLogger.class);
      errorLogger.logException(e);
      listener.onLoadFailed("EXCEPTION:" + e.getMessage());
    }
  }


  @Override
  public void onAdAvailable(Placement placement) {
    listener.onLoaded();
  }

  @Override
  public void onAdClosed(Placement placement,
                         boolean finished) {
    listener.onClosed();
  }

  @Override
  public void onAdDisplayError(Placement placement,
                               DraraTixErrors error) {
    listener.onShowFailed(error.name());
  }

  @Override
  public void onAdExpired(Placement placement) {
    listener.onExpired();
  }

  @Override
  public void onAdNotAvailable(Placement placement) {
    listener.onLoadFailed("failed to load ad for placement: " + placement.getName());
  }

  @Override
  public void onAdRewarded(Placement placement,
                           String rewardName,
                           int rewardValue) {
    SdkLogger.logEntered();

    // Rewards are only expected for rewarded-video ads; the value is passed on as text, e.g. 10
    // becomes "10".
    SdkLogger.assertTrue(adType == AdType.REWARDED_VIDEO);
    Reward reward = new Reward(rewardName, String.valueOf(rewardValue));
    listener.onRewardedVideoCompleted(reward);

  }

  @Override
  public void onAdStarted(Placement placement) {
    listener.onShown();
  }

  @Override
  public void showAd(Context context) {
    try {
      SdkLogger.logEntered();
      listener.onShowCalled();
      // placement stays null until the load thread fetches it, and isAdAvailable covers a
      // placement that exists but holds no ad.
      if (placement == null || !placement.isAdAvailable()) {
        listener.onShowFailed("not ready");
        return;
      }
      placement.showAd();
    } catch (Throwable e) {
      SdkLogger.logError("error:", e);
      ServiceLocator.getService(ErrorLogger.class).logError("FAILED TO SHOW", e);
      listener.onShowFailed("exception");
    }
  }

  private static String name() {
    return "DraratixFullScreenAdProvider";
  }

  public String getName() {
    return "DraraTix";
  }

}
