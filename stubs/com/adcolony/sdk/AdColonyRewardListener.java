package com.adcolony.sdk;

/** Stand-in for AdColony's AdColonyRewardListener (ad service). */
public interface AdColonyRewardListener {
    void onReward(AdColonyReward reward);
}
