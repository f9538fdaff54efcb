/*
 * Mutable holder with one public win price strategy field, null until assigned.
 */
package com.melravo.sdk.mediation;

public class AuctionStrategyHolder {

    public AuctionTypeWinPriceStrategy winPriceStrategy;
}
