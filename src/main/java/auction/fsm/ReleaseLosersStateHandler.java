package auction.fsm;

import app.util.SdkLogger;
import statemachine.AuctionStateMachine;
import statemachine.StateHandler;

/**
 * The state when the winner is already notified.
 * Remove loser data from the bidders and making them available.
 */
public class ReleaseLosersStateHandler extends StateHandler {

    public ReleaseLosersStateHandler(AuctionStateMachine stateMachine) {
        super(stateMachine);
    }

    @Override
    public void handle() {
        SdkLogger.logDebug("SDK3: Auction service FSM. Auction winner loaded. Loosers are going to be released for next auctions " + auctionFsm.getTrackingId());
        // Runs once the winner is set, so only the bidders that lost this machine's auction are
        // released for later auctions.
        bidders.expireBidders(adType, fsmId);
    }

}
