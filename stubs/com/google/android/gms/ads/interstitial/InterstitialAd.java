package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.LoadAdError;

import standin.AdServices;

/** Stand-in for Google Mobile Ads' InterstitialAd (ad service): it loads and shows as AdServices says. */
public class InterstitialAd extends FullScreenAd {

    /**
     * Ignores the ad unit ID and the request, and fill comes from AdServices rather than a server.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        AdServices.onMainThread(() -> {
            if (AdServices.fills("ADMOB")) {
                callback.onAdLoaded(new InterstitialAd());
            } else {
                callback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill"));
            }
        });
    }

    public void show(Activity activity) {
        show(activity, null);
    }
}
