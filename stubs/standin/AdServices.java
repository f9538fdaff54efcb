package standin;

import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the ad network stand-ins share (ad services can't be reached here): the ad servers and the
 * user they play. A load fills unless its network has been told not to fill; a show opens, counts
 * an impression, clicks when the user has been told to click, rewards a rewarded ad and closes,
 * unless its network has been told to fail shows. Callbacks come on the main thread, as the
 * networks' own do.
 */
public final class AdServices {

    /** Networks, by name, whose loads don't fill. */
    public static final Set<String> unfilled = ConcurrentHashMap.newKeySet();

    /** Networks, by name, whose shows fail. */
    public static final Set<String> failingShows = ConcurrentHashMap.newKeySet();

    /** Units (zones, placements), by id, that their network is set up to reward, where the network tells. */
    public static final Set<String> rewardedUnits = ConcurrentHashMap.newKeySet();

    /** Networks, by name, whose loaded ads expire before they are shown. */
    public static final Set<String> expiring = ConcurrentHashMap.newKeySet();

    /** Whether the user clicks the ads shown. */
    public static volatile boolean userClicks;

    private AdServices() {
    }

    public static boolean fills(String network) {
        return !unfilled.contains(network);
    }

    public static boolean shows(String network) {
        return !failingShows.contains(network);
    }

    public static String token(String network) {
        return network + "-token-" + UUID.randomUUID();
    }

    public static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
