/*
 * Treats every ad unit as not eligible by always returning false.
 */
package bidding;

import com.melravo.sdk.mediation.AdUnitInfo;

public class DefaultAuctionEligibility implements AuctionEligibility {
    @Override
    public boolean isEligible(AdUnitInfo unitInfo) {
        return false;
    }
}
