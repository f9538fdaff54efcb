package com.melravo.sdk.eventsender;

/**
 * The kinds of event sent to the events server.
 */
public enum EventType {
    INIT,
    DISPOSE,
    TRACK,
    ERROR,
    CLICK,
    COMPLETION,
    REWARD,
    IMPRESSION,
    IMPRESSION_FAILED,
    AUCTION_START,
    AUCTION_BIDS,
    AUCTION_WINNER
}
