/*
 * Lists the ad lifecycle callbacks, from load request through show, close, click and reward.
 */
package com.melravo.sdk.mediation;

public enum AdListenerEvent {
    ON_LOAD_CALLED,
    ON_LOADED,
    ON_FAILED_TO_LOAD,
    ON_EXPIRED,
    ON_SHOW_CALLED,
    ON_FAILED_TO_SHOW,
    ON_OPENED,
    ON_IMPRESSION,
    ON_CLOSED,
    ON_CLICKED,
    ON_REWARDED_VIDEO_COMPLETE,
}
