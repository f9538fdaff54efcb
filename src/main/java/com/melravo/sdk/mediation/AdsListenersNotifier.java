/*
 * Fans out every AdsListener callback to the listeners registered on one process-wide instance.
 * Each ad callback logs its entry and arguments through SdkLogger, then calls the registered
 * listeners in registration order. Most callbacks wrap logging and delivery in one try block that
 * reports any Throwable to the ErrorLogger service, so a failing listener does not reach the
 * caller but does stop delivery to the listeners after it.
 */
package com.melravo.sdk.mediation;

import ads.core.ServiceLocator;

import app.util.ErrorLogger;
import app.util.SdkLogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdsListenersNotifier implements AdsListener {

    /**
     * Copy-on-write list: iteration works on a snapshot, so listeners added or removed during a
     * dispatch do not affect that dispatch and no ConcurrentModificationException arises.
     */
    private final List<AdsListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Eagerly created singleton; the private constructor makes getInstance the only way to reach
     * it.
     */
    private final static AdsListenersNotifier instance = new AdsListenersNotifier();

    private AdsListenersNotifier() {
    }

    public static AdsListenersNotifier getInstance() {
        return instance;
    }

    /**
     * Package-private, so registration happens from this package; duplicates are not filtered, and
     * a listener added twice is called twice.
     */
    void addAdsManagerListener(AdsListener adsManagerListener) {
        listeners.add(adsManagerListener);
    }

    @Override
    public void onClicked(String placement, AdType adType, String trackingUnitId, String trackingAuctionId) {
        try {
            SdkLogger.logEntered(placement);
            SdkLogger.logCallback("onClicked", "placement", placement, "provider", trackingUnitId, "trackingId", trackingAuctionId);
            for (AdsListener listener : listeners) {
                listener.onClicked(placement, adType, trackingUnitId, trackingAuctionId);
            }
        } catch (Throwable t) {
            ServiceLocator.getService(ErrorLogger.class).logException(t);
        }
    }

    @Override
    public void onClosed(String placement, AdType adType, String trackingUnitId, String trackingAuctionId) {
        // Unlike the other callbacks there is no try block here, so an exception from logging or a
        // listener propagates to the caller and skips the remaining listeners.
        SdkLogger.logEntered(placement);
        SdkLogger.logCallback("onClosed", "placement", placement, "provider", trackingUnitId, "trackingId", trackingAuctionId);
        for (AdsListener listener : listeners) {
            listener.onClosed(placement, adType, trackingUnitId, trackingAuctionId);
        }
    }

    @Override
    public void onFailedToShow(String placement, AdType adType, String trackingUnitId, String trackingAuctionId, AdError error) {
        try {
            SdkLogger.logEntered(placement);
            // error.name() is evaluated before delivery, so a null error ends in the catch block
            // and no listener is notified.
            SdkLogger.logCallback("onFailedToShow", "placement", placement, "provider", trackingUnitId, "trackingId", trackingAuctionId, "error", error.name());
            for (AdsListener listener : listeners) {
                listener.onFailedToShow(placement, adType, trackingUnitId, trackingAuctionId, error);
            }
        } catch (Throwable t) {
            ServiceLocator.getService(ErrorLogger.class).logException(t);
        }
    }

    @Override
    public void onImpression(String placement, AdType adType, String trackingUnitId, String trackingAuctionId) {
        try {
            SdkLogger.logEntered(placement);
            SdkLogger.logCallback("onImpression", "placement", placement, "provider", trackingUnitId, "trackingId", trackingAuctionId);
            for (AdsListener listener : listeners) {
                listener.onImpression(placement, adType, trackingUnitId, trackingAuctionId);
            }
        } catch (Throwable t) {
            ServiceLocator.getService(ErrorLogger.class).logException(t);
        }
    }

    @Override
    public void onInitializationFailed(String message) {
        // Delivers without the entry log, and a failure is written with SdkLogger.logError rather
        // than sent to the ErrorLogger service.
        try {
            for (AdsListener listener : listeners) {
                listener.onInitializationFailed(message);
            }
        } catch (Throwable t) {
            SdkLogger.logError("Critical error in AdsListenersNotifier.onInitializationError!", t);
        }
    }

    @Override
    public void onInitialized() {
        try {
            SdkLogger.logEntered();
            SdkLogger.logCallback("onInitialized");
            for (AdsListener listener : listeners) {
                listener.onInitialized();
            }
        } catch (Throwable t) {
            ServiceLocator.getService(ErrorLogger.class).logException(t);
        }
    }

    @Override
    public void onOpened(String placement, AdType adType, String trackingUnitId, String trackingAuctionId) {
        try {
            SdkLogger.logEntered(placement);
            SdkLogger.logCallback("onOpened", "placement", placement, "provider", trackingUnitId, "trackingId", trackingAuctionId);
            for (AdsListener listener : listeners) {
                listener.onOpened(placement, adType, trackingUnitId, trackingAuctionId);
            }
        } catch (Throwable t) {
            ServiceLocator.getService(ErrorLogger.class).logException(t);
        }
    }

    @Override
    public void onRewardedVideoCompleted(String placement, String trackingUnitId, String trackingAuctionId) {
        try {
            SdkLogger.logEntered(placement);
            SdkLogger.logCallback("onRewardedVideoCompleted", "placement", placement, "provider", trackingUnitId, "trackingId", trackingAuctionId);
            for (AdsListener listener : listeners) {
                listener.onRewardedVideoCompleted(placement, trackingUnitId, trackingAuctionId);
            }
        } catch (Throwable t) {
            ServiceLocator.getService(ErrorLogger.class).logException(t);
        }
    }

    @Override
    public void onStateChanged(String placement, AdType adType, AdState adState, String trackingAuctionId) {
        try {
            SdkLogger.logEntered(placement);
            // The log uses adState.name(), so a null state is caught below and reaches no
            // listener.
            SdkLogger.logCallback("onStateChanged", "placement", placement, "state", adState.name(), "trackingId", trackingAuctionId);
            for (AdsListener listener : listeners) {
                listener.onStateChanged(placement, adType, adState, trackingAuctionId);
            }
        } catch (Throwable t) {
            ServiceLocator.getService(ErrorLogger.class).logException(t);
        }
    }

    /**
     * Drops every registered listener; later callbacks still log but deliver to no one.
     */
    public void removeAll() {
        listeners.clear();
    }
}
