/*
 * Sets how many ads to preload: ONE gives 1, TWO gives 2, read through getNumberOfPreloads.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

public enum LoadPolicy implements Proguard.Keep {
    ONE(1),
    TWO(2);

    private final int numberOfPreloads;

    LoadPolicy(int numberOfPreloads) {
        this.numberOfPreloads = numberOfPreloads;
    }

    public int getNumberOfPreloads() {
        return numberOfPreloads;
    }
}
