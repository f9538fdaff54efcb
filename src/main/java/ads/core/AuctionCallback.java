/*
 * Receives a remote auction's outcome: its result, or a failure for a type and placement.
 */
package ads.core;

import com.melravo.sdk.bidding.models.AuctionResult;
import com.melravo.sdk.mediation.AdType;

public interface AuctionCallback {
    void onAuctionResult(AuctionResult result);

    void onAuctionFailed(AdType adType, String placementName);
}
