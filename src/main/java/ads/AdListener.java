/*
 * Declares the ad lifecycle callbacks: load and show requests, their success or failure, open,
 * impression, click, close, expiry, reward completion and destroy.
 */
package ads;

import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.Reward;

/**
 * Internal listener for ad lifecycle callbacks.
 */
public interface AdListener {

    void onLoaded();

    /**
     * This overload takes no AdError, so the implementation chooses the error reported.
     */
    void onLoadFailed(String reason);

    void onLoadFailed(String reason, AdError error);

    void onShowFailed(String reason, AdError error);

    void onShowFailed(String reason);

    void onShowCalled();

    void onShown();

    void onExpired();

    void onLoadCalled();

    void destroy();

    void onClicked();

    void onClosed();

    void onImpression();

    /**
     * Equivalent to AdListenerEvent.ON_OPENED.
     */
    void onOpened();

    void onRewardedVideoCompleted();

    void onRewardedVideoCompleted(Reward reward);

}
