/*
 * Privacy flags for an auction; the three boxed ones stay null when the builder leaves them unset.
 */
package com.melravo.sdk.bidding.dtos;

import lombok.Builder;
import lombok.ToString;

@Builder
@ToString
public class Regulations {
    private Boolean ccpa;
    private Boolean coppa;
    private Boolean gdpr;
    private boolean limitedAdTracking;
}
