package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

/**
 * What a rewarded video granted: a name and an amount, both as the network gave them.
 */
public class Reward implements Proguard.Keep {

    public static final Reward EMPTY_REWARD = new Reward("", "");

    private final String name;
    private final String amount;

    public Reward(String name, String amount) {
        this.name = name;
        this.amount = amount;
    }

    public String getName() {
        return name;
    }

    public String getAmount() {
        return amount;
    }
}
