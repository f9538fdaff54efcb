/*
 * A feature flag that always reports disabled, whatever the state.
 */
package ads.core;

public class NoOpFeatureFlag implements FeatureFlag {
    @Override
    public boolean isEnabled() {
        return false;
    }
}
