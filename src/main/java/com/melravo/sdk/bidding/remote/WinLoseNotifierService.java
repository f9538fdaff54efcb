/*
 * Tells the bidding server how an auction ended. When a winner is reported, it reads the sorted
 * bids for that ad type and auction from the registry on the calling thread. It then maps them to
 * a DTO, turns that into JSON and posts it on a general executor thread. Any Throwable is caught
 * and sent to the ErrorLogger taken from the ServiceLocator.
 */
package com.melravo.sdk.bidding.remote;

import ads.core.ServiceLocator;
import ads.core.AuctionWinnerListener;

import com.google.gson.Gson;
import com.melravo.sdk.bidding.dtos.NotifyParticipantsDto;
import com.melravo.sdk.bidding.http.util.RequestSender;
import com.melravo.sdk.bidding.mappers.NotifyParticipantsMapper;
import com.melravo.sdk.bidding.utils.MultiAsyncTaskExecutor;
import com.melravo.sdk.mediation.AdType;

import bidding.BiddersRegistry;

import app.util.ErrorLogger;
import app.util.SdkLogger;

import java.util.List;

public class WinLoseNotifierService implements AuctionWinnerListener {

    private final Gson gson = new Gson();

    private final BiddersRegistry biddersRegistry;

    public WinLoseNotifierService(BiddersRegistry biddersRegistry) {
        this.biddersRegistry = biddersRegistry;
    }

    @Override
    public void notifyAuctionWinner(final AdType adType, final String auctionId) {
        // The bids are taken now: once the winner starts loading it is no longer among them.
        final List bids = biddersRegistry.getSortedBids(adType, auctionId);
        // Only the bid snapshot is taken on the caller's thread. Mapping, serializing and the
        // network call all run in the background.
        MultiAsyncTaskExecutor.GENERAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final NotifyParticipantsDto notifyParticipantsDto = NotifyParticipantsMapper.map(bids);
                    final String notifyParticipantsPayload = gson.toJson(notifyParticipantsDto);
                    SdkLogger.logDebug("SDK3: WinLose Service: Sending notification: " + notifyParticipantsPayload);
                    final String notificationUrl = "https://bidding-host.example/auction-service/notify";
                    // The response is ignored, and the call is limited to 2000 ms.
                    RequestSender.post(notificationUrl, 2000, notifyParticipantsPayload);
                } catch (Throwable t) {
                    ErrorLogger errorLogger = ServiceLocator.getService(ErrorLogger.class);
                    errorLogger.logError("Auction winlose notification failed!", t);
                }
            }
        });
    }
}
