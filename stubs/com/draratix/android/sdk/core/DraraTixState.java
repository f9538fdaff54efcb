package com.draratix.android.sdk.core;

/** Stand-in for Draratix's DraraTixState (ad service). */
public enum DraraTixState {
    NOT_INITIALIZED,
    INITIALIZATION_COMPLETE,
    INITIALIZATION_FAILED
}
