/*
 * Holds the immutable inputs for one auction. Lombok's @Value makes each field private and final
 * with getters, and @Builder generates a builder whose setters take a "set" prefix. create()
 * checks the four required values and returns a builder already carrying them plus defaults, so
 * callers add optional privacy and publisher fields before calling build().
 */
package com.melravo.sdk.mediation;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import lombok.Builder;
import lombok.Value;

/*
 * Settings for the auction.
 */
@Value
@Builder(builderClassName = "AuctionSettingsBuilder", setterPrefix = "set")
public class AuctionSettings {

    //Android context
    Context context;

    //SDK version.
    Integer sdkVersion;

    //Auction config.
    String auctionConfig;

    //Ad type. See @AdType
    AdType adType;

    //optional.
    @Nullable Boolean coppa;

    //optional.
    @Nullable Boolean ccpa;

    //optional.
    @Nullable Boolean gdpr;

    //optional.
    @Nullable String appId;

    //optional.
    @Nullable String publisherId;

    //optional.
    @Nullable String storeUrl;

    //optional.
    @Nullable String publisherName;

    //optional.
    @Nullable List categories;

    //auction timeout in milliseconds. create() sets 10000 (10 seconds)
    long timeoutMs;

    /**
     * Defaults to false through create(); change it on the returned builder.
     */
    boolean isTestMode;

    //Builder is public
    public static AuctionSettingsBuilder create(@NonNull Context context,
                                                @NonNull Integer sdkVersion,
                                                @NonNull String auctionConfig,
                                                @NonNull AdType adType) {

        // Each required argument is checked in turn, so the first missing one decides the message;
        // the @NonNull annotations by themselves do not stop a null at runtime.
        if (context == null) {
            throw new IllegalArgumentException("Missing Context");
        }
        if (sdkVersion == null) {
            throw new IllegalArgumentException("Missing sdkVersion");
        }
        // TextUtils.isEmpty rejects both null and a zero-length config.
        if (TextUtils.isEmpty(auctionConfig)) {
            throw new IllegalArgumentException("Missing auctionConfig");
        }
        if (adType == null) {
            throw new IllegalArgumentException("Missing adType");
        }

        // Returns the builder, not a built instance, so optional fields can still be set before
        // build().
        return AuctionSettings.builder()
                .setContext(context)
                .setSdkVersion(sdkVersion)
                .setAuctionConfig(auctionConfig)
                .setAdType(adType)
                .setTimeoutMs(10000)
                .setIsTestMode(false);
    }
}
