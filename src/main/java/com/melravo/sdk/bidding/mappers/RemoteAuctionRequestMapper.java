/*
 * Assembles the request sent to the remote auction from the auction settings, device and app
 * facts, and each bidder's own payload. Top-level ids, consent flags, device, app, impression and
 * an empty user object are set on one builder. Bidder payloads are then keyed by bidder type, and
 * the built request is logged and returned.
 */
package com.melravo.sdk.bidding.mappers;

import ads.core.ServiceLocator;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.melravo.sdk.bidding.bidders.AuctionBidder;
import com.melravo.sdk.bidding.dtos.AuctionRequest;
import com.melravo.sdk.bidding.dtos.BidRequest;
import com.melravo.sdk.bidding.dtos.BidderType;
import com.melravo.sdk.bidding.dtos.Impression;
import com.melravo.sdk.bidding.dtos.Regulations;
import com.melravo.sdk.bidding.dtos.openrtb.App;
import com.melravo.sdk.bidding.dtos.openrtb.Device;
import com.melravo.sdk.bidding.dtos.openrtb.Publisher;
import com.melravo.sdk.bidding.dtos.openrtb.User;
import com.melravo.sdk.bidding.utils.Utils;
import com.melravo.sdk.mediation.Pam;
import com.melravo.sdk.mediation.AuctionSettings;

import app.util.SdkLogger;
import app.util.AdvertisingIdSource;

import java.util.HashMap;
import java.util.List;

public abstract class RemoteAuctionRequestMapper {

    public static AuctionRequest getPayload(String auctionId, List<AuctionBidder> bidders, AuctionSettings auctionSettings) {
        final AuctionRequest.AuctionRequestBuilder auctionRequestBuilder = AuctionRequest.builder();
        // Fetched once and read three times: for the regulations flag, the device lmt value and
        // the advertising id.
        final AdvertisingIdSource advertisingIdSource = ServiceLocator.getService(AdvertisingIdSource.class);

        auctionRequestBuilder
                .octopusAppId(Pam.getInstance().getAppId())
                .gameUserId(Pam.getInstance().getExternalUserId())
                .id(auctionId)
                .sdkVersion(auctionSettings.getSdkVersion())
                .isTestMode(auctionSettings.isTestMode())
                .auctionConfig(auctionSettings.getAuctionConfig());

        // The context, its resources and its configuration are dereferenced below without checks,
        // so the settings must carry a context.
        final Context context = auctionSettings.getContext();
        auctionRequestBuilder.regs(Regulations.builder()
                .ccpa(auctionSettings.getCcpa())
                .coppa(auctionSettings.getCoppa())
                .gdpr(auctionSettings.getGdpr())
                .limitedAdTracking(advertisingIdSource.isLimitAdTrackingEnabled())
                .build());

        // The impression below reuses these full-screen pixel sizes, so its height and width match
        // the device entry.
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // ua is the JVM http.agent property, lmt mirrors the limit-ad-tracking flag as 1 or 0, and
        // language is the three-letter ISO code of the configuration locale, e.g. "eng" for
        // English.
        auctionRequestBuilder.device(Device.builder()
                .ua(System.getProperty("http.agent"))
                .lmt(advertisingIdSource.isLimitAdTrackingEnabled() ? 1 : 0)
                .devicetype(1)
                .make(Build.MANUFACTURER)
                .model(Build.MODEL)
                .os("Android")
                .osv(Build.VERSION.RELEASE)
                .h(displayMetrics.heightPixels)
                .w(displayMetrics.widthPixels)
                .language(context.getResources().getConfiguration().locale.getISO3Language())
                .carrier(Utils.getCarrier(context))
                .connectiontype(Utils.getConnectionType(context))
                .ifa(advertisingIdSource.getAdvertisingId())
                .build());
        auctionRequestBuilder.app(App.builder()
                .id(auctionSettings.getAppId())
                .name(Utils.getApplicationName(context))
                .bundle(Utils.getBundle(context))
                .storeurl(auctionSettings.getStoreUrl())
                .cat(auctionSettings.getCategories())
                .publisher(Publisher.builder()
                        .id(auctionSettings.getPublisherId())
                        .name(auctionSettings.getPublisherName())
                        .build())
                .build());
        auctionRequestBuilder.impression(Impression.builder()
                .adType(auctionSettings.getAdType())
                .height(displayMetrics.heightPixels)
                .width(displayMetrics.widthPixels)
                .build());
        auctionRequestBuilder.user(new User());

        // Keyed by bidder type, so a later bidder of the same type replaces an earlier one's
        // request.
        final HashMap<BidderType, BidRequest> bidRequests = new HashMap<>();

        // Any exception from a bidder ends the loop; requests added before it are kept and the
        // auction request is still built.
        try {
            for (AuctionBidder bidder : bidders) {
                // Null entries are logged and skipped, so the logged value here is always null.
                if (bidder == null) {
                    SdkLogger.logError("Cannot construct bidder_data for incompatible bidder: " + bidder);
                    continue;
                }
                BidRequest bidRequest = bidder.getPayload();
                // Custom properties are attached to the same payload object that goes into the
                // map.
                bidRequest.setCustomProperties(bidder.getCustomProperties());

                bidRequests.put(bidder.getBidderType(), bidRequest);
            }
        } catch (Throwable exception) {
            SdkLogger.logError("Creating Remote Payload failed", exception);
        }
        // Set even when the map is empty, e.g. with an empty bidder list or a failure on the first
        // bidder.
        auctionRequestBuilder.bidderSpecificData(bidRequests);
        AuctionRequest auctionRequest = auctionRequestBuilder.build();

        SdkLogger.logDebug("Bid request for Remote: " + auctionRequest.toString());
        return auctionRequest;
    }
}
