package com.unity3d.ads;

/** Stand-in for Unity Ads' UnityAdsLoadOptions (ad service). */
public class UnityAdsLoadOptions {

    public void setAdMarkup(String adMarkup) {
    }

    public void setObjectId(String objectId) {
    }
}
