/*
 * OpenRTB publisher, nested in App, with only an id and a name.
 */
package com.melravo.sdk.bidding.dtos.openrtb;

import lombok.Builder;
import lombok.ToString;

@Builder
@ToString
public class Publisher {
    private String id;
    private String name;
}
