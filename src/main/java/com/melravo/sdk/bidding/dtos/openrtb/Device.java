/*
 * OpenRTB device object built with Lombok. connectiontype takes OpenRTB's numeric codes, such as
 * the 0, 2 or 3 that Utils.getConnectionType returns.
 */
package com.melravo.sdk.bidding.dtos.openrtb;

import lombok.Builder;
import lombok.ToString;

/**
 * The device, with OpenRTB's field names.
 */
@Builder
@ToString
public class Device {
    private String ua;
    private int lmt;
    private int devicetype;
    private String make;
    private String model;
    private String os;
    private String osv;
    private int h;
    private int w;
    private String language;
    private String carrier;
    private int connectiontype;
    private String ifa;
}
