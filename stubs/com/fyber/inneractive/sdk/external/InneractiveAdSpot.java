package com.fyber.inneractive.sdk.external;

import standin.AdServices;

/** Stand-in for Fyber's InneractiveAdSpot (ad service): it fills as AdServices says. */
public class InneractiveAdSpot {

    public interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot spot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot spot, InneractiveErrorCode errorCode);
    }

    private InneractiveFullscreenUnitController unitController;
    private RequestListener requestListener;
    private boolean ready;
    String spotId;

    InneractiveAdSpot() {
    }

    public void addUnitController(InneractiveFullscreenUnitController controller) {
        unitController = controller;
        controller.spot = this;
    }

    public void destroy() {
        ready = false;
    }

    public void setRequestListener(RequestListener listener) {
        requestListener = listener;
    }

    /**
     * Fills from AdServices without any server request, while the real spot fetches an ad and can
     * fail with other codes.
     */
    public void requestAd(InneractiveAdRequest request) {
        spotId = request.spotId;
        AdServices.onMainThread(() -> {
            if (AdServices.fills("FYBER")) {
                ready = true;
                requestListener.onInneractiveSuccessfulAdRequest(this);
            } else {
                requestListener.onInneractiveFailedAdRequest(this, InneractiveErrorCode.NO_FILL);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public InneractiveUnitController getSelectedUnitController() {
        return unitController;
    }

    boolean consume() {
        boolean wasReady = ready;
        ready = false;
        return wasReady;
    }
}
