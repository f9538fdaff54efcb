/*
 * Events that drive the client auction state machine, grouped by the phase that raises them, plus
 * one catch-all for errors or disposal.
 */
package com.melravo.sdk.clientAuctionManager.statemachine;

import logging.StateMachineEvent;

public enum AuctionEvent implements StateMachineEvent {

    //Preparing Bidders
    SCHEDULED_AUCTION,
    BIDDERS_UNAVAILABLE,
    BIDDERS_AVAILABLE,

    //Auction
    AUCTION_FAILED,
    AUCTION_COMPLETE,

    //Winner
    WINNER_CALCULATED,
    WINNER_CALCULATION_FAILED,

    //Ad Loader
    BIDDER_LOADED,
    BIDDERS_LOAD_FAILED,
    LOAD_NEXT_BIDDER,
    NO_MORE_BIDDERS_TO_LOAD,

    //Auction Consumed
    AD_EXPIRED,
    AD_CONSUME_SUCCESSED,
    AD_CONSUME_FAILED,

    UNEXPECTED_ERROR_OR_DISPOSE
}
