/*
 * Builds an AUCTION_BIDS event for one auction, carrying the tracking id, the auction id and one
 * entry per bid with its network short id and bid amount.
 */
package events;

import com.melravo.sdk.bidding.models.Bid;
import com.melravo.sdk.eventsender.EventType;
import com.melravo.sdk.mediation.EventsSender;

import java.util.ArrayList;
import java.util.List;

public class AuctionBidsEvent extends EventsSender.Event {

    private String trackingId;
    private List bids;

    public AuctionBidsEvent(String trackingId, List bids) {
        super(EventType.AUCTION_BIDS);
        // At least one bid is required because onBuild takes the auction id from the first
        // element.
        if (bids == null || bids.size() == 0) {
            throw new IllegalArgumentException("AuctionBidsEvent require bids to be passed!");
        }
        this.trackingId = trackingId;
        this.bids = bids;
        build();
    }

    @Override
    protected void onBuild() {
        putRaw("trackingId", trackingId);
        putRaw("auctionId", ((Bid) bids.get(0)).getAuctionId());
        List<BidEntry> list = new ArrayList<>();
        // Raw list cast: every element must be a Bid, or iteration throws ClassCastException.
        for (Bid bid : ((List<Bid>) bids)) {
            BidEntry bidEntry = new BidEntry();
            bidEntry.network = bid.getBidderInfo().getAdUnitInfo().network.getShortId();
            // The bid amount is converted with doubleValue() and stored boxed in the entry.
            bidEntry.bid = bid.getBid().doubleValue();
            list.add(bidEntry);
        }
        putRaw("bids", list);
    }

    private class BidEntry {
        public String network;
        public Double bid;
    }
}
