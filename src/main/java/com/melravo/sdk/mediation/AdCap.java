package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

/**
 * A unit's cap object in the mediation instructions; nothing reads its content yet.
 */
public class AdCap implements Proguard.Keep {
}
