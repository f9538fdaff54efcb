/*
 * Holds the shared data for one auction state machine. That data is the Android context, the
 * scheduler, the ad type, the instructions provider, the bidders registry and a schedule delay
 * value. Each instance also gets a random tracking id when it is constructed, and that id is
 * logged. getAuctionState casts the inherited state to AuctionState, so the machine using this
 * context may only hold AuctionState values; anything else makes the cast throw a
 * ClassCastException.
 */
package com.melravo.sdk.mediation;

import android.content.Context;

import app.executor.ScheduledTaskExecutor;
import app.util.SdkLogger;
import bidding.BiddersRegistry;

import com.melravo.sdk.clientAuctionManager.statemachine.AuctionState;
import com.melravo.sdk.fsm.StateMachineContext;

import java.util.UUID;

public class AuctionFsmContext extends StateMachineContext {

    /**
     * The delay, in seconds, before the next scheduled auction; stays 0 until setScheduleDelay
     * is called.
     */
    private int sequence;
    private Context context;
    private ScheduledTaskExecutor scheduler;
    private AdType adType;
    private MediationInstructionsProvider mediationInstructionsProvider;
    private BiddersRegistry biddersRegistry;
    private String trackingId;

    public AuctionFsmContext(Context context, ScheduledTaskExecutor scheduler, AdType adType, MediationInstructionsProvider mediationInstructionsProvider, BiddersRegistry biddersRegistry) {
        this.context = context;
        this.scheduler = scheduler;
        this.adType = adType;
        this.mediationInstructionsProvider = mediationInstructionsProvider;
        this.biddersRegistry = biddersRegistry;
        // Each new context gets its own UUID, so auctions run under different contexts log
        // different tracking ids.
        this.trackingId = generateTrackingId();
    }

    private String generateTrackingId() {
        String trackingId = UUID.randomUUID().toString();
        SdkLogger.logDebug("SDK3: Auction FSM Context. New tracking id generated: " + trackingId);
        return trackingId;
    }

    /**
     * Stores into the sequence field, which getScheduleDelay returns unchanged.
     */
    public void setScheduleDelay(int sequence) {
        this.sequence = sequence;
    }

    public Context getContext() {
        return context;
    }

    public AdType getAdType() {
        return adType;
    }

    public AuctionState getAuctionState() {
        return (AuctionState) getState();
    }

    public BiddersRegistry getBiddersRegistry() {
        return biddersRegistry;
    }

    /**
     * Returns the scheduler passed to the constructor.
     */
    public ScheduledTaskExecutor getAuctionParams() {
        return scheduler;
    }

    public int getScheduleDelay() {
        return sequence;
    }

    public MediationInstructionsProvider getMediationInstructionsProvider() {
        return mediationInstructionsProvider;
    }

    public String getTrackingId() {
        return trackingId;
    }
}
