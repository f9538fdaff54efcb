package com.draratix.android.sdk.consent;

/** Stand-in for Draratix's ConsentStatus (ad service). */
public enum ConsentStatus {
    CONSENT_GIVEN,
    CONSENT_DECLINED,
    CONSENT_STATUS_UNKNOWN
}
