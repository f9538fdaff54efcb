/*
 * Builds an AUCTION_WINNER event naming the winning bid's network short id, with the auction id
 * read from that same bid.
 */
package events;

import com.melravo.sdk.bidding.models.Bid;
import com.melravo.sdk.eventsender.EventType;
import com.melravo.sdk.mediation.EventsSender;

public class AuctionWinnerEvent extends EventsSender.Event {

    private String trackingId;
    private Bid winner;

    public AuctionWinnerEvent(String trackingId, Bid winner) {
        super(EventType.AUCTION_WINNER);
        // Required because onBuild dereferences the winner for both the auction id and the
        // network.
        if (winner == null) {
            throw new IllegalArgumentException("AuctionWinnerEvent require winner to be passed!");
        }
        this.trackingId = trackingId;
        this.winner = winner;
        build();
    }

    @Override
    protected void onBuild() {
        putRaw("trackingId", trackingId);
        putRaw("auctionId", winner.getAuctionId());
        putRaw("winner", winner.getBidderInfo().getAdUnitInfo().network.getShortId());
    }
}
