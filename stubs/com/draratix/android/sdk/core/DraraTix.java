package com.draratix.android.sdk.core;

import android.content.Context;

import com.draratix.android.sdk.consent.ConsentStatus;
import com.draratix.android.sdk.placement.Placement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.AdServices;

/** Stand-in for Draratix's DraraTix (ad service): initialization succeeds; placements are kept by name. */
public enum DraraTix {
    INSTANCE;

    private volatile DraraTixState state = DraraTixState.NOT_INITIALIZED;
    private final Map<String, Placement> placements = new ConcurrentHashMap<>();

    public void initialize(Context context, String appId, String userId, ConsentStatus consent, boolean userUnderAge,
                           DraraTixIf.DraraTixInitializationListener listener) {
        state = DraraTixState.INITIALIZATION_COMPLETE;
        AdServices.onMainThread(listener::initializationComplete);
    }

    public DraraTixState getInitializationState() {
        return state;
    }

    public Placement getPlacement(String name) {
        return placements.computeIfAbsent(name, Placement::new);
    }
}
