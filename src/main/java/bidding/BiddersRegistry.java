/*
 * Auction operations over bidders grouped by ad type: create them, start auctions under a tracking
 * id, record bids and prices, expire or reset participants, find the loaded winner, dispose.
 */
package bidding;

import com.melravo.sdk.mediation.AdType;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;

public interface BiddersRegistry {
    Bidder getWinner(AdType type);
    void expireBidders(AdType type, String auctionId);
    void addBids(AdType type, List bids);
    void setBidPrice(Bidder bidder, BigDecimal price);
    Collection startAuction(AdType type, String auctionId);
    boolean hasBidderReady(AdType type);
    void resetBidder(AdType type, String auctionId);
    List getSortedBids(AdType type, String auctionId);
    void dispose();
    void initialize();
}
