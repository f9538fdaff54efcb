package ads.events;

import com.melravo.sdk.mediation.AdListenerEvent;
import com.melravo.sdk.mediation.AdUnitInfo;
import com.melravo.sdk.mediation.Reward;

/**
 * A rewarded video that was watched to its end, with its reward.
 */
public class AdRewardEvent extends AdEvent {

    private final Reward reward;

    public AdRewardEvent(AdUnitInfo adUnitInfo, Reward reward) {
        super(adUnitInfo, AdListenerEvent.ON_REWARDED_VIDEO_COMPLETE);
        this.reward = reward;
    }

    public Reward getReward() {
        return reward;
    }
}
