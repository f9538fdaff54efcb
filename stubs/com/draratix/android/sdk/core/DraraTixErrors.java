package com.draratix.android.sdk.core;

/** Stand-in for Draratix's DraraTixErrors (ad service). */
public enum DraraTixErrors {
    AD_NOT_AVAILABLE
}
