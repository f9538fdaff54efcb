package com.melravo.sdk.providers.adcolony;

import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;

/**
 * An AdColony interstitial listener that also hears its failed requests and its zone's rewards.
 */
abstract class AdColonyInterstitialCallback extends AdColonyInterstitialListener {

    abstract void onLoadFailed(String error);

    abstract void onReward(AdColonyReward reward);
}
