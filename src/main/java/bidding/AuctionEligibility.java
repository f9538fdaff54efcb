/*
 * Yes-or-no check on an ad unit; the registry stores the answer in each BidderInfo.
 */
package bidding;

import com.melravo.sdk.mediation.AdUnitInfo;

public interface AuctionEligibility {
    boolean isEligible(AdUnitInfo unitInfo);
}
