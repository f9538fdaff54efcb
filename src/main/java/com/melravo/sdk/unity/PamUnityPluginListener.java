/*
 * Callback contract implemented on the Unity side. PamUnityPlugin calls it with enums already
 * turned into names, so adType, state and error carry the names of AdType, AdState and AdError
 * values.
 */
package com.melravo.sdk.unity;

import com.melravo.sdk.common.Proguard;

public interface PamUnityPluginListener extends Proguard.Keep {
    void onClicked(String slotId, String adType, String networkName, String placement);

    void onClosed(String slotId, String adType, String networkName, String placement);

    void onFailedToShow(String slotId, String adType, String networkName, String placement, String error);

    void onImpression(String slotId, String adType, String networkName, String placement);

    void onInitializationFailed(String error);

    void onInitialized();

    void onOpened(String slotId, String adType, String networkName, String placement);

    /**
     * The only ad event here without an ad type argument.
     */
    void onRewardedVideoCompleted(String slotId, String networkName, String placement);

    void onStatusChange(String slotId, String adType, String state, String placement);
}
