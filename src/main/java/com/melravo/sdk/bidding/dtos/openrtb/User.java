package com.melravo.sdk.bidding.dtos.openrtb;

import lombok.ToString;

/**
 * The user, with OpenRTB's field names; the SDK sends none.
 */
@ToString
public class User {
}
