/*
 * Builds an IMPRESSION event for a bidder, reporting tracking id, cleared price, placement name,
 * network short id and ad unit id.
 */
package events;

import ads.core.ServiceLocator;

import app.tortato.PlacementNameStore;

import bidding.Bidder;

import com.melravo.sdk.eventsender.EventType;
import com.melravo.sdk.mediation.EventsSender;

public class ImpressionEvent extends EventsSender.Event {

    private final PlacementNameStore placementNameStore;
    private Bidder bidder;

    public ImpressionEvent(Bidder bidder) {
        super(EventType.IMPRESSION);
        if (bidder == null) {
            throw new IllegalArgumentException("ImpressionEvent require bidder to be passed!");
        }
        this.bidder = bidder;
        // Fetched from the ServiceLocator once, at construction, and queried in onBuild with the
        // bidder's ad unit info.
        this.placementNameStore = ServiceLocator.getService(PlacementNameStore.class);
        build();
    }

    @Override
    protected void onBuild() {
        String placementName = placementNameStore.getName(bidder.getBidderInfo().getAdUnitInfo());
        putRaw("trackingId", bidder.getTrackingId());
        // A winning bidder reports getPrice(); any other reports its own bid amount from
        // getBid().getBid().
        putRaw("clearPrice", bidder.getWinner() ? bidder.getPrice() : bidder.getBid().getBid());
        putRaw("placement", placementName);
        putRaw("adNetwork", bidder.getBidderInfo().getAdUnitInfo().network.getShortId());
        putRaw("adUnit", bidder.getBidderInfo().getAdUnitInfo().unitId);
    }
}
