/*
 * Holds one raw bidder collection per ad type, which the registry sets, reads and clears.
 */
package bidding;

import com.melravo.sdk.mediation.AdType;

import java.util.Collection;

public interface BidderStorage {
    Collection getBidders(AdType adType);
    void setBidders(AdType adType, Collection bidders);
    void clearBidders(AdType adType);
}
