/*
 * States of the client auction state machine, from NOT_STARTED to DISPOSED.
 */
package com.melravo.sdk.clientAuctionManager.statemachine;

import logging.StateMachineState;

public enum AuctionState implements StateMachineState {
    NOT_STARTED , PREPARE_BIDDERS, AUCTION, WINNER_CALCULATION, AD_LOADER, FAILED_LOAD, AD_LOADED, AD_CONSUMED, DISPOSED
}
