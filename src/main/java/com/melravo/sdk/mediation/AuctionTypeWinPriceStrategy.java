package com.melravo.sdk.mediation;

/**
 * FIRST_PRICE - the first price get the win
 * SECOND_PRICE - the first price is reduced to the second best
 */
public enum AuctionTypeWinPriceStrategy {
    FIRST_PRICE,
    SECOND_PRICE;

}
