package loadstate;

import ads.events.AdEvent;
import bidding.Bidder;

public interface EventListener {
    /**
     * stateMachineId is the tracking id of the auction machine the bidder belongs to.
     */
    void onEvent(AdEvent event, Bidder bidder, String stateMachineId);
}
