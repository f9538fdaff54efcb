/*
 * Runs one server-side auction per instance. The Builder collects the bidders. startRemoteAuction
 * queues the work on the general executor, and that thread submits the HTTP request task to the
 * scheduled executor and waits for it for at most the configured timeout. The mapped result goes
 * to the listener, or null if the request failed, timed out or returned no bid list.
 */
package com.melravo.sdk.bidding.remote;

import com.google.gson.Gson;
import com.melravo.sdk.bidding.auction.AuctionListener;
import com.melravo.sdk.bidding.bidders.AuctionBidder;
import com.melravo.sdk.bidding.dtos.AuctionRequest;
import com.melravo.sdk.bidding.dtos.RemoteAuctionResult;
import com.melravo.sdk.bidding.dtos.RemoteBid;
import com.melravo.sdk.bidding.http.client.HttpResponse;
import com.melravo.sdk.bidding.http.util.RequestSender;
import com.melravo.sdk.bidding.mappers.RemoteAuctionRequestMapper;
import com.melravo.sdk.bidding.mappers.RemoteAuctionResultMapper;
import com.melravo.sdk.bidding.utils.MultiAsyncTaskExecutor;
import com.melravo.sdk.mediation.AuctionSettings;

import app.util.SdkLogger;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AuctionRemoteServiceImpl {

    /**
     * One Gson instance is kept per auction and used to turn the request DTO into the JSON body.
     */
    private final Gson gson = new Gson();

    private final String auctionId;
    private final AuctionSettings auctionSettings;
    /**
     * Set before any work is queued, so a second start call returns early and its listener is
     * never called.
     */
    private boolean auctionCalled;
    private final List<AuctionBidder> bidderList;

    /**
     * The mapper builds the request DTO from the auction id, bidders and settings, and Gson turns
     * it into the string sent as the POST body.
     */
    private String getPayload(final String auctionId,
                              final List<AuctionBidder> bidderList,
                              final AuctionSettings auctionSettings) {
        final AuctionRequest request = RemoteAuctionRequestMapper.getPayload(auctionId, bidderList, auctionSettings);
        return gson.toJson(request);
    }

    /**
     * The result is used both as the HTTP timeout and as the wait on the future. For example, 0 or
     * -5 gives 10000 ms and 3000 gives 3000 ms.
     */
    private int getRequestTimeout(final AuctionSettings auctionSettings) {
        if (auctionSettings.getTimeoutMs() <= 0) {
            SdkLogger.logWarning("Auction timeout setting recieved from the server is invalid! Use default 10sec timeout insted.");
            return 10000;
        } else {
            return (int) auctionSettings.getTimeoutMs();
        }
    }

    /**
     * Blocks the calling thread for up to the request timeout. It returns null on an execution
     * error, an interruption, a timeout, a null mapped result or a null bid list. Otherwise it
     * logs each bid and returns the whole result.
     */
    protected RemoteAuctionResult getRemoteBids(final String auctionId,
                                                final List<AuctionBidder> bidderList,
                                                final AuctionSettings auctionSettings) {
        Future<RemoteAuctionResult> futureTask = executeGetRemoteBidInternal(auctionId, bidderList, auctionSettings);
        RemoteAuctionResult result = null;
        try {
            // Waits as long as the request may take. On timeout the request task is cancelled
            // with interruption.
            result = futureTask.get(getRequestTimeout(auctionSettings), TimeUnit.MILLISECONDS);
        } catch (ExecutionException | InterruptedException e) {
            SdkLogger.logError("An exception occurred when requesting remote bids for auction " + auctionId, e);
            addExceptionEventLog("Remote bidder", e);
        } catch (TimeoutException e) {
            // Without this the worker thread would keep the HTTP call running after the result has
            // already been given up.
            futureTask.cancel(true);
            addTimeoutEventLog("Remote bidder");
            // Computes the timeout again, which gives the same value the wait used, so the message
            // reports the limit that expired.
            SdkLogger.logDebug("Auction ID: " + auctionId + " timed out after " + getRequestTimeout(auctionSettings) + "ms");
        }
        // Both catch branches leave result null, so every failure ends up here.
        if (result == null) {
            return null;
        } else {
            List<RemoteBid> bids = result.getAuctionBids();
            // A response with no bid list is treated the same as no response at all.
            if (bids == null) {
                return null;
            } else {
                for (RemoteBid bid : bids) {
                    addSuccessEventLog(bid.getBidderName(), bid.getPrice());
                }
                return result;
            }
        }
    }

    /**
     * The listener is called on a general executor thread, never on the caller's thread, and gets
     * null when no bids were obtained.
     */
    public void startRemoteAuction(final AuctionListener listener) {
        // The assertion reports misuse, and the check just below stops the second call anyway.
        SdkLogger.assertTrue(!auctionCalled, "Multiple attempts to starting auction: you should not call startRemoteAuction more than once on a given instance. Create a new " +
                "instance of Auction and run startRemoteAuction.");
        if (auctionCalled) {
            return;
        }
        auctionCalled = true;
        // The blocking wait inside getRemoteBids runs here, so startRemoteAuction itself returns
        // at once.
        MultiAsyncTaskExecutor.GENERAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                RemoteAuctionResult result = getRemoteBids(auctionId, bidderList, auctionSettings);
                listener.onAuctionCompleted(result);
            }
        });

    }

    /**
     * The HTTP call is given the same timeout as the outer wait, so both the request and the
     * caller are limited by it. The start time is taken before the post and passed to the result
     * mapper with the response.
     */
    private Future<RemoteAuctionResult> executeGetRemoteBidInternal(
            final String auctionId, final List<AuctionBidder> auctionBidders, final AuctionSettings auctionSettings) {
        return MultiAsyncTaskExecutor.SCHEDULED_EXECUTOR.submit(new Callable<RemoteAuctionResult>() {
            @Override
            public RemoteAuctionResult call() {
                long requestStartDate = System.currentTimeMillis();
                int requestTimeout = getRequestTimeout(auctionSettings);

                final String auctionBidRequestUrl = "https://bidding-host.example/auction-service/auction/v3";
                HttpResponse response = RequestSender.post(auctionBidRequestUrl, requestTimeout, getPayload(auctionId, auctionBidders, auctionSettings));
                return RemoteAuctionResultMapper.get(auctionId, response, requestStartDate);
            }
        });
    }

    /**
     * Only reachable through Builder. Null settings are rejected because getRequestTimeout reads
     * them. The auction id and bidder list are not checked.
     */
    private AuctionRemoteServiceImpl(final String auctionId, final AuctionSettings auctionSettings, final List<AuctionBidder> bidderList) {
        if (auctionSettings == null) {
            throw new IllegalArgumentException("Missing auction auctionId");
        }
        this.auctionId = auctionId;
        this.auctionSettings = auctionSettings;
        this.auctionCalled = false;
        this.bidderList = bidderList;
    }

    /**
     * Collects bidders in the order they are added and drops null ones.
     */
    public static class Builder {
        private String auctionId;
        private final AuctionSettings auctionSettings;
        private final List<AuctionBidder> bidders;

        public Builder(String auctionId, AuctionSettings auctionSettings) {
            this.auctionId = auctionId;
            this.auctionSettings = auctionSettings;
            bidders = new LinkedList<>();
        }

        public Builder addBidder(AuctionBidder bidder) {
            if (bidder != null) {
                bidders.add(bidder);
            }
            return this;
        }

        /**
         * The builder's own list is passed in, not a copy, so bidders added after build also
         * appear in the built instance.
         */
        public AuctionRemoteServiceImpl build() {
            return new AuctionRemoteServiceImpl(auctionId, auctionSettings, bidders);
        }
    }

    protected static void addExceptionEventLog(final String bidderName, final Exception exception) {
        String logMessage = bidderName + " failed to get bid. Got exception";
        SdkLogger.logError(logMessage, exception);
    }

    protected static void addTimeoutEventLog(final String bidderName) {
        String logMessage = bidderName + " timed out while getting a bid.";
        SdkLogger.logDebug(logMessage);
    }

    /**
     * cents is boxed, so a null price is printed as "null".
     */
    protected static void addSuccessEventLog(final String bidderName, final Double cents) {
        String logMessage = bidderName + " succeeded to get a bid. CPM cents: " + cents;
        SdkLogger.logDebug(logMessage);
    }
}
