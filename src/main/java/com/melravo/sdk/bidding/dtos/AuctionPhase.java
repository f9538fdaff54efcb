/*
 * Phase tag carried by a win notice; AUCTION is its only value.
 */
package com.melravo.sdk.bidding.dtos;

public enum AuctionPhase {
    AUCTION
}
