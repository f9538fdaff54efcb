/*
 * Builds an AUCTION_START event listing every bidder in the collection, each identified by its
 * network short id and ad unit id, together with the tracking and auction ids.
 */
package events;

import bidding.Bidder;

import com.melravo.sdk.eventsender.EventType;
import com.melravo.sdk.mediation.EventsSender;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AuctionStartEvent extends EventsSender.Event {

    private String trackingId;
    private String auctionId;
    private Collection bidders;

    public AuctionStartEvent(String trackingId, String auctionId, Collection bidders) {
        super(EventType.AUCTION_START);
        // A null or empty bidder collection is rejected with IllegalArgumentException; trackingId
        // and auctionId are not checked.
        if (bidders == null || bidders.size() == 0) {
            throw new IllegalArgumentException("AuctionStartEvent require bidders to be passed!");
        }
        this.trackingId = trackingId;
        this.auctionId = auctionId;
        this.bidders = bidders;
        build();
    }

    @Override
    protected void onBuild() {
        putRaw("trackingId", trackingId);
        putRaw("auctionId", auctionId);
        List<BidderEntry> list = new ArrayList<>();
        // Raw collection cast: each element must be a Bidder; entries follow the iteration order
        // of the collection passed in.
        for (Bidder bidder : ((Collection<Bidder>) bidders)) {
            BidderEntry bidderEntry = new BidderEntry();
            bidderEntry.network = bidder.getBidderInfo().getAdUnitInfo().network.getShortId();
            bidderEntry.adUnit = bidder.getBidderInfo().getAdUnitInfo().unitId;
            list.add(bidderEntry);
        }
        putRaw("bidders", list);
    }

    /**
     * One element of the bidders list: the network short id and the ad unit id.
     */
    private class BidderEntry {
        public String network;
        public String adUnit;
    }
}
