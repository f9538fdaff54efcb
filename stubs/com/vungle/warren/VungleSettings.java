package com.vungle.warren;

/** Stand-in for Vungle's VungleSettings (ad service). */
public class VungleSettings {

    public static class Builder {
        public VungleSettings build() {
            return new VungleSettings();
        }
    }
}
