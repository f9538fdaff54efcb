package com.facebook.ads;

import android.content.Context;

import standin.AdServices;

/** Stand-in for Audience Network's BidderTokenProvider (ad service). */
public final class BidderTokenProvider {

    private BidderTokenProvider() {
    }

    public static String getBidderToken(Context context) {
        return AdServices.token("FACEBOOK");
    }
}
