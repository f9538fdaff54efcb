package com.melravo.sdk.bidding.dtos;

/**
 * One bid in the bidding server's answer: the network's name, its price and the payload its SDK
 * loads the ad with.
 */
public class RemoteBid {
    private String bidderName;
    private Double price;
    private String payload;

    public String getBidderName() {
        return bidderName;
    }

    public Double getPrice() {
        return price;
    }

    public String getPayload() {
        return payload;
    }
}
