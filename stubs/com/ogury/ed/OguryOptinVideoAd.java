package com.ogury.ed;

import android.content.Context;

/** Stand-in for Ogury's OguryOptinVideoAd (ad service). */
public class OguryOptinVideoAd extends OguryFullScreenAd {

    /**
     * Both arguments are ignored here, while Ogury loads ads for the given ad unit.
     */
    public OguryOptinVideoAd(Context context, String adUnitId) {
    }

    public void setListener(OguryOptinVideoAdListener listener) {
        listen(listener);
    }
}
