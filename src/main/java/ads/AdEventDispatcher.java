/*
 * Bridges internal ad lifecycle callbacks to a single AdEventListener, turning each one into an
 * AdEvent, AdFailedToShowEvent or AdRewardEvent tagged with the ad unit's info. Each public
 * callback first does its bookkeeping on the calling thread, such as starting or cancelling a
 * timeout helper. It then hands the listener notification to ThreadUtils.runOnUiThread through a
 * private fire method. A load request starts the load helper, and a load success or failure
 * cancels it; a show request starts the show helper, and an open, shown or show failure cancels
 * it. A Throwable raised in the synchronous part goes to the ErrorLogger from the ServiceLocator
 * instead of the caller.
 */
package ads;

import ads.core.ServiceLocator;
import ads.events.AdEvent;
import ads.events.AdEventListener;
import ads.events.AdFailedToShowEvent;
import ads.events.AdRewardEvent;

import app.timeout.LoadTimeoutHelper;
import app.timeout.ShowTimeoutHelper;
import app.util.ErrorLogger;
import app.util.SdkLogger;
import app.util.ThreadUtils;

import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdListenerEvent;
import com.melravo.sdk.mediation.AdUnitInfo;
import com.melravo.sdk.mediation.Reward;

public class AdEventDispatcher implements AdListener {

    /**
     * Set to null by destroy(); each fire method reads it when its posted task executes, not when
     * the callback arrived.
     */
    private AdEventListener listener;
    private AdUnitInfo adUnitInfo;
    /**
     * Both helpers receive this dispatcher at construction; the load helper is started by
     * onLoadCalled and cancelled by onLoaded and onLoadFailed.
     */
    private final LoadTimeoutHelper loadState;
    /**
     * Started by onShowCalled and cancelled by onOpened, onShowFailed and, from inside its posted
     * task, onShown.
     */
    private final ShowTimeoutHelper showState;

    public AdEventDispatcher(AdUnitInfo adUnitInfo, AdEventListener adEventListener) {
        this.adUnitInfo = adUnitInfo;
        this.listener = adEventListener;
        this.loadState = new LoadTimeoutHelper(this);
        this.showState = new ShowTimeoutHelper(this);
    }

    private void fireClicked() {
        listener.onEvent(new AdEvent(adUnitInfo, AdListenerEvent.ON_CLICKED));
    }

    private void fireClosed() {
        listener.onEvent(new AdEvent(adUnitInfo, AdListenerEvent.ON_CLOSED));
    }

    private void fireImpression() {
        listener.onEvent(new AdEvent(adUnitInfo, AdListenerEvent.ON_IMPRESSION));
    }

    private void fireLoadCalled() {
        listener.onEvent(new AdEvent(adUnitInfo, AdListenerEvent.ON_LOAD_CALLED));
    }

    private void fireLoaded() {
        listener.onEvent(new AdEvent(adUnitInfo, AdListenerEvent.ON_LOADED));
    }

    private void fireExpired() {
        listener.onEvent(new AdEvent(adUnitInfo, AdListenerEvent.ON_EXPIRED));
    }

    private void fireOpened() {
        listener.onEvent(new AdEvent(adUnitInfo, AdListenerEvent.ON_OPENED));
    }

    /**
     * Serves the onShown callback: cancels the show helper, then emits ON_OPENED followed by
     * ON_IMPRESSION, so one callback yields two listener events.
     */
    private void fireOpenedWithImpression() {
        showState.cancel();
        listener.onEvent(new AdEvent(adUnitInfo, AdListenerEvent.ON_OPENED));
        listener.onEvent(new AdEvent(adUnitInfo, AdListenerEvent.ON_IMPRESSION));
    }

    private void fireShowCalled() {
        listener.onEvent(new AdEvent(adUnitInfo, AdListenerEvent.ON_SHOW_CALLED));
    }

    @Override
    public void onLoaded() {
        // The catch wraps only the cancel and the hand-off; the fire task itself runs wherever
        // runOnUiThread executes it.
        try {
            loadState.cancel();
            ThreadUtils.runOnUiThread(this::fireLoaded);
        } catch (Throwable e) {
            ServiceLocator.getService(ErrorLogger.class).logException(e);
        }
    }

    @Override
    public void onShowCalled() {
        try {
            SdkLogger.logEntered();
            showState.start();
            ThreadUtils.runOnUiThread(this::fireShowCalled);
        } catch (Throwable e) {
            ServiceLocator.getService(ErrorLogger.class).logException(e);
        }
    }

    @Override
    public void onShown() {
        try {
            SdkLogger.logEntered();
            // Unlike onOpened, the show helper is cancelled inside the posted task rather than
            // before posting, so it stays active until that task runs.
            ThreadUtils.runOnUiThread(this::fireOpenedWithImpression);
        } catch (Throwable e) {
            ServiceLocator.getService(ErrorLogger.class).logException(e);
        }
    }

    @Override
    public void onExpired() {
        try {
            SdkLogger.logEntered();
            ThreadUtils.runOnUiThread(this::fireExpired);
        } catch (Throwable e) {
            ServiceLocator.getService(ErrorLogger.class).logException(e);
        }
    }

    /**
     * Only drops the listener reference; neither timeout helper is cancelled here.
     */
    @Override
    public void destroy() {
        listener = null;
    }

    @Override
    public void onLoadCalled() {
        try {
            SdkLogger.logEntered();
            loadState.start();
            ThreadUtils.runOnUiThread(this::fireLoadCalled);
        } catch (Throwable e) {
            ServiceLocator.getService(ErrorLogger.class).logException(e);
        }
    }

    @Override
    public void onClicked() {
        try {
            SdkLogger.logEntered();
            ThreadUtils.runOnUiThread(this::fireClicked);
        } catch (Throwable e) {
            ServiceLocator.getService(ErrorLogger.class).logException(e);
        }
    }

    @Override
    public void onClosed() {
        try {
            SdkLogger.logEntered();
            ThreadUtils.runOnUiThread(this::fireClosed);
        } catch (Throwable e) {
            ServiceLocator.getService(ErrorLogger.class).logException(e);
        }
    }

    @Override
    public void onImpression() {
        try {
            SdkLogger.logEntered();
            ThreadUtils.runOnUiThread(this::fireImpression);
        } catch (Throwable e) {
            ServiceLocator.getService(ErrorLogger.class).logException(e);
        }
    }

    @Override
    public void onOpened() {
        try {
            SdkLogger.logEntered();
            // Cancelled synchronously, before the ON_OPENED notification is posted.
            showState.cancel();
            ThreadUtils.runOnUiThread(this::fireOpened);
        } catch (Throwable e) {
            ServiceLocator.getService(ErrorLogger.class).logException(e);
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
        // Builds a fresh Reward from the name and amount of Reward.EMPTY_REWARD instead of passing
        // the shared constant, then delegates to the reward-carrying overload.
        onRewardedVideoCompleted(new Reward(Reward.EMPTY_REWARD.getName(), Reward.EMPTY_REWARD.getAmount()));
    }

    @Override
    public void onRewardedVideoCompleted(final Reward reward) {
        try {
            SdkLogger.logEntered();
            ThreadUtils.runOnUiThread(() -> fireRewardCompleted(reward));
        } catch (Throwable e) {
            ServiceLocator.getService(ErrorLogger.class).logException(e);
        }
    }

    @Override
    public void onLoadFailed(String msg) {
        // Defaults the error to AdError.INTERNAL_ERROR.
        onLoadFailed(msg, AdError.INTERNAL_ERROR);
    }

    /**
     * Takes the error before the reason, the reverse of onLoadFailed's order; load failures also
     * use AdFailedToShowEvent, told apart only by ON_FAILED_TO_LOAD.
     */
    private void fireLoadFailed(AdError adError, String reason) {
        listener.onEvent(new AdFailedToShowEvent(adUnitInfo, AdListenerEvent.ON_FAILED_TO_LOAD, adError, reason));
    }

    @Override
    public void onLoadFailed(String reason, AdError adError) {
        try {
            SdkLogger.logEntered();
            loadState.cancel();
            ThreadUtils.runOnUiThread(() -> fireLoadFailed(adError, reason));
        } catch (Throwable e) {
            ServiceLocator.getService(ErrorLogger.class).logException(e);
        }
    }

    @Override
    public void onShowFailed(String reason, AdError adError) {
        try {
            SdkLogger.logEntered();
            showState.cancel();
            ThreadUtils.runOnUiThread(() -> fireShowFailed(adError, reason));
        } catch (Throwable e) {
            ServiceLocator.getService(ErrorLogger.class).logException(e);
        }
    }

    @Override
    public void onShowFailed(String reason) {
        // Defaults the error to AdError.SHOW_FAILED.
        onShowFailed(reason, AdError.SHOW_FAILED);
    }

    private void fireRewardCompleted(Reward reward) {
        listener.onEvent(new AdRewardEvent(adUnitInfo, reward));
    }

    private void fireShowFailed(AdError adError, String reason) {
        listener.onEvent(new AdFailedToShowEvent(adUnitInfo, AdListenerEvent.ON_FAILED_TO_SHOW, adError, reason));
    }
}
