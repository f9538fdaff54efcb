/*
 * HashMap-backed BidderStorage keyed by AdType. Seeding both ad types means getBidders returns a
 * list for them even before any setBidders call, while any other key gives null. setBidders keeps
 * the caller's collection itself, and clearBidders empties the stored collection in place.
 */
package bidding;

import com.melravo.sdk.mediation.AdType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class MapBidderStorage implements BidderStorage {
    Map bidders;

    public MapBidderStorage() {
        this.bidders = new HashMap();

        // Each ad type starts with an empty collection of bidders.
        this.bidders.put(AdType.INTERSTITIAL, new ArrayList());
        this.bidders.put(AdType.REWARDED_VIDEO, new ArrayList());
    }

    @Override
    public Collection getBidders(AdType adType) {
        return (Collection)bidders.get(adType);
    }

    @Override
    public void clearBidders(AdType adType) {
        ((Collection)bidders.get(adType)).clear();
    }

    @Override
    public void setBidders(AdType adType, Collection bidders) {
        this.bidders.put(adType, bidders);
    }
}
