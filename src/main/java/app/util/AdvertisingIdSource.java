package app.util;

/**
 * start2 begins loading. The getters report whatever id and tracking flag are known at the time of
 * the call.
 */
public interface AdvertisingIdSource {

    void start2();

    String getAdvertisingId();

    boolean isLimitAdTrackingEnabled();


}
