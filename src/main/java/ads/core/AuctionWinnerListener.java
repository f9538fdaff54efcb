/*
 * Is told which ad type and placement won an auction.
 */
package ads.core;

import com.melravo.sdk.mediation.AdType;

public interface AuctionWinnerListener {
    void notifyAuctionWinner(AdType adType, String placementName);
}
