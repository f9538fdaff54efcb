/*
 * Ad type and pixel size of the auctioned slot, built through Lombok's builder.
 */
package com.melravo.sdk.bidding.dtos;

import com.melravo.sdk.mediation.AdType;

import lombok.Builder;
import lombok.ToString;

@Builder
@ToString
public class Impression {
    private AdType adType;
    private int height;
    private int width;
}
