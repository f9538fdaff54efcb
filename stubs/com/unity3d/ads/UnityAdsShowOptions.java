package com.unity3d.ads;

/** Stand-in for Unity Ads' UnityAdsShowOptions (ad service). */
public class UnityAdsShowOptions {

    public void setObjectId(String objectId) {
    }
}
