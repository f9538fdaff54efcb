package app.util;

/**
 * start begins loading. The getters report whatever id and tracking flag are known at the time of
 * the call.
 */
public interface AdvertisingIdSource {

    void start();

    String getAdvertisingId();

    boolean isLimitAdTrackingEnabled();


}
