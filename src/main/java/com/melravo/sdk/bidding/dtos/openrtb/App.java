/*
 * OpenRTB app object filled through Lombok's builder; publisher nests a Publisher, and cat holds
 * the app's categories.
 */
package com.melravo.sdk.bidding.dtos.openrtb;

import java.util.List;

import lombok.Builder;
import lombok.ToString;

/**
 * The app, with OpenRTB's field names.
 */
@Builder
@ToString
public class App {
    private String id;
    private String name;
    private String bundle;
    private String storeurl;
    private List cat;
    private Publisher publisher;
}
