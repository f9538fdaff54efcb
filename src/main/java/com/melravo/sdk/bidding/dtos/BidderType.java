package com.melravo.sdk.bidding.dtos;

/**
 * The bidder networks as the bidding server names them.
 */
public enum BidderType {
    ADMOB,
    ADCOLONY,
    FACEBOOK,
    IRONSOURCE,
    VUNGLE,
    UNITY
}
