/*
 * Maps an ad unit to the string-keyed custom properties for its bidder.
 */
package com.melravo.sdk.bidding;

import com.melravo.sdk.mediation.AdUnitInfo;

import java.util.Map;

public interface BidderCustomPropertiesProvider {

    Map<String, String> mapCustomProperties(AdUnitInfo adUnitInfo);

}
