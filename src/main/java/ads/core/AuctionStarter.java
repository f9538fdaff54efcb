/*
 * Starts a remote auction for a context and reports through the given callback.
 */
package ads.core;

import com.melravo.sdk.bidding.models.AuctionContext;

public interface AuctionStarter {
    void startRemoteAuction(AuctionContext auctionContext, AuctionCallback callback);
}
