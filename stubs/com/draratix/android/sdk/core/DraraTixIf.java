package com.draratix.android.sdk.core;

/** Stand-in for Draratix's DraraTixIf (ad service). */
public interface DraraTixIf {

    interface DraraTixInitializationListener {
        void initializationComplete();

        void initializationFailed();
    }
}
