package com.fyber.inneractive.sdk.external;

/** Stand-in for Fyber's InneractiveAdSpotManager (ad service). */
public final class InneractiveAdSpotManager {

    private static final InneractiveAdSpotManager INSTANCE = new InneractiveAdSpotManager();

    private InneractiveAdSpotManager() {
    }

    public static InneractiveAdSpotManager get() {
        return INSTANCE;
    }

    public InneractiveAdSpot createSpot() {
        return new InneractiveAdSpot();
    }
}
