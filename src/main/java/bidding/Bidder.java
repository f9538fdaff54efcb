/*
 * Mutable per-unit bidder record: a BidderInfo and its MediationAd, plus the tracking id, auction
 * id, bid, price, winner flag and lifecycle state of the current auction. The class only stores
 * these values; BiddersRegistryImpl writes them as auctions start, bids arrive and ad events
 * change state. A new bidder starts in READY_FOR_NEW_AUCTION.
 */
package bidding;

import com.melravo.sdk.biddersregistry.BiddersRegistryBidderState;
import com.melravo.sdk.bidding.models.Bid;
import com.melravo.sdk.bidding.models.BidderInfo;
import com.melravo.sdk.mediation.AdUnitInfo;
import com.melravo.sdk.mediation.MediationAd;

import java.math.BigDecimal;

public class Bidder {
    private BiddersRegistryBidderState state;
    private String trackingId;
    private final MediationAd adProvider;
    private BidderInfo info;
    private String auctionId;
    /**
     * Package-private because the registry reads it directly when filtering and sorting bids.
     */
    Bid bid;
    /**
     * Price and winner stay null until the registry sets the auction's price; startAuction later
     * clears the price but not the winner flag.
     */
    private BigDecimal price = null;
    private Boolean winner = null;


    public Bidder(BidderInfo info, MediationAd adProvider) {
        this.info = info;
        this.adProvider = adProvider;
        this.state = BiddersRegistryBidderState.READY_FOR_NEW_AUCTION;
    }

    public void setBid(Bid bid) {
        this.bid = bid;
    }

    public void setAuctionId(String auctionId) {
        this.auctionId = auctionId;
    }

    public AdUnitInfo getAdUnitInfo() {
        BidderInfo info = getBidderInfo();
        if (info == null) {
            return null;
        }
        return info.getAdUnitInfo();
    }

    public BidderInfo getBidderInfo() {
        return info;
    }

    public String getTrackingId() { return trackingId; }

    public Boolean getWinner() { return winner; }

    public Bid getBid() {
        return bid;
    }

    public String getAuctionId() {
        return auctionId;
    }

    public BiddersRegistryBidderState getState() {
        return state;
    }

    public BigDecimal getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "Bidder{" +
                "bidder='" + info.toString() + '\'' +
                ", state='" + state + '\'' +
                '}';
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public MediationAd getAdProvider() {
        return adProvider;
    }

    public void setWinner(Boolean winner) { this.winner = winner; }

    public void setState(BiddersRegistryBidderState newState) {
        this.state = newState;
    }

    /**
     * Three states count as ready. LOADED and HAS_RECEIVED_BID bidders stay out of new auctions,
     * so startAuction does not clear the bid of a loaded ad that getWinner still needs.
     */
    public boolean isReadyForAuction() {
        return state == BiddersRegistryBidderState.READY_FOR_NEW_AUCTION
        || state == BiddersRegistryBidderState.EXPIRED
        || state == BiddersRegistryBidderState.AD_CONSUMED;
    }

    public void setTrackingId(String trackingId) { this.trackingId = trackingId; }

}
