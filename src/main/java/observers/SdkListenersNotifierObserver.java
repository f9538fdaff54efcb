/*
 * Turns event-bus ad events into AdsListener callbacks and keeps an AdAvailabilityListener
 * informed. Each callback names the ad by the unit's placement name from PlacementNameStore, plus
 * the network name and the bidder's tracking id. Loaded, expired, opened and failed-to-show events
 * update the manager first and then publish AVAILABLE or UNAVAILABLE for every default placement
 * name of the unit; the order matters because those states are read back from the manager.
 */
package observers;

import ads.core.AdAvailabilityListener;

import app.tortato.PlacementNameStore;
import app.util.SdkLogger;

import ads.events.AdEvent;
import ads.events.AdFailedToShowEvent;

import bidding.Bidder;

import loadstate.EventListener;

import com.melravo.sdk.mediation.AdState;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AdUnitInfo;
import com.melravo.sdk.mediation.AdsListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SdkListenersNotifierObserver implements EventListener {

    private final PlacementNameStore placementNameStore;
    private final AdsListener listener;
    private final AdAvailabilityListener adsManager;
    private final Map adTypeCounters;

    public SdkListenersNotifierObserver(AdsListener listener, AdAvailabilityListener manager, PlacementNameStore placementNameStore) {
        this.listener = listener;
        this.adsManager = manager;
        this.placementNameStore = placementNameStore;
        this.adTypeCounters = new HashMap<AdType, Integer>();
        this.adTypeCounters.put(AdType.INTERSTITIAL, 0);
        this.adTypeCounters.put(AdType.REWARDED_VIDEO, 0);
    }

    /**
     * One onStateChanged per default name, each with an empty message; a unit with no default
     * names produces no callback.
     */
    private void notifyStates(AdUnitInfo unitInfo) {
        for (String identifier: (List<String>) placementNameStore.getDefaultNames(unitInfo)) {
            AdState state = stateOf(unitInfo, identifier);
            listener.onStateChanged(identifier, unitInfo.adType, state, "");
        }
    }

    @Override
    public void onEvent(AdEvent event, Bidder bidder, String auctionId) {
        // The bidder must be non-null: it is dereferenced for this log line and for the tracking
        // id.
        SdkLogger.logInfo(String.format("SDK3: SdkListenersNotifierObserver: %s Handled new event %s for with tracking id: %s", bidder.getAdUnitInfo().adType, event.getEventType(), auctionId));
        // Callbacks carry the bidder's tracking id, while the auctionId argument only reaches the
        // log.
        String trackingId = bidder.getTrackingId();
        AdUnitInfo unitInfo = event.getAdUnitInfo();
        String identifier = idOf(unitInfo);
        AdType adType = unitInfo.adType;
        switch (event.getEventType()) {
            case ON_LOADED:
                adsManager.onAdUnitLoaded(unitInfo);
                notifyStates(unitInfo);
                break;
            case ON_EXPIRED:
                adsManager.onAdUnitExpired(unitInfo);
                notifyStates(unitInfo);
                break;
            case ON_CLICKED:
                listener.onClicked(identifier, adType, unitInfo.network.name(), trackingId);
                break;
            case ON_OPENED:
                // Opened and failed-to-show both mark the unit consumed first, so the following
                // state notification reflects the manager's updated availability.
                adsManager.onAdUnitConsumed(unitInfo);
                listener.onOpened(identifier, adType, unitInfo.network.name(), trackingId);
                notifyStates(unitInfo);
                break;
            case ON_FAILED_TO_SHOW:
                adsManager.onAdUnitConsumed(unitInfo);
                // Relies on every ON_FAILED_TO_SHOW event being an AdFailedToShowEvent; any other
                // class would throw ClassCastException.
                AdFailedToShowEvent failedEvent = (AdFailedToShowEvent)event;
                listener.onFailedToShow(identifier, adType, unitInfo.network.name(), trackingId, failedEvent.getError());
                notifyStates(unitInfo);
                break;
            case ON_CLOSED:
                listener.onClosed(identifier, adType, unitInfo.network.name(), trackingId);
                break;
            case ON_REWARDED_VIDEO_COMPLETE:
                listener.onRewardedVideoCompleted(identifier, unitInfo.network.name(), trackingId);
                break;
            case ON_IMPRESSION:
                listener.onImpression(identifier, adType, unitInfo.network.name(), trackingId);
                break;
        }
    }

    /**
     * AVAILABLE only when the manager reports this type and placement name available; anything
     * else is UNAVAILABLE.
     */
    private AdState stateOf(AdUnitInfo unit, String adIdentifier) {
        if (adsManager.isAvailable(unit.adType, adIdentifier)) {
            return AdState.AVAILABLE;
        }
        return AdState.UNAVAILABLE;
    }

    private String idOf(AdUnitInfo unit) {
        return placementNameStore.getName(unit);
    }
}
