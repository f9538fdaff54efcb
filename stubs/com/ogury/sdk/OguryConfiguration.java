package com.ogury.sdk;

import android.content.Context;

/** Stand-in for Ogury's OguryConfiguration (ad service): the asset key the SDK starts with. */
public class OguryConfiguration {

    private OguryConfiguration() {
    }

    public static class Builder {
        public Builder(Context context, String assetKey) {
        }

        public OguryConfiguration build() {
            return new OguryConfiguration();
        }
    }
}
