/*
 * Whether an ad can be shown; the name appears in Unity status-change calls.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

public enum AdState implements Proguard.Keep {
    AVAILABLE,
    UNAVAILABLE
}
