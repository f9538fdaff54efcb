/*
 * Loads the ad of the first bidder from getSortedBids by passing its bid payload and the state
 * machine's context to its ad provider.
 */
package auction.fsm;

import app.util.SdkLogger;
import bidding.Bidder;
import statemachine.AuctionStateMachine;
import statemachine.StateHandler;

import java.util.List;

/**
 * Take out top price bidder from the registry and start to load it.
 */
public class BiddersLoaderStateHandler extends StateHandler {

    public BiddersLoaderStateHandler(AuctionStateMachine stateMachine) {
        super(stateMachine);
    }

    @Override
    public void handle() {
        List<Bidder> bidders = this.bidders.getSortedBids(adType, fsmId);
        SdkLogger.logDebug(String.format("SDK3: Auction service FSM. Bidders loader. Got %s bids", bidders.size()));

        // The list must hold at least one bid, since get(0) throws on an empty list. The local
        // list shadows the bidders registry field, which is why the lookup above uses
        // this.bidders.
        Bidder bidder = bidders.get(0);
        SdkLogger.logDebug(String.format("SDK3: Auction service FSM. Bidders loader. Try to load current upmost bidder: %s", bidder));

        bidder.getAdProvider().load(auctionFsm.getContext(), bidder.getBid().getPayload());
    }

}
