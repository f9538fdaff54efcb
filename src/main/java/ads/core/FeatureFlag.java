/*
 * A single switch that reports whether some feature is enabled.
 */
package ads.core;

public interface FeatureFlag {
    boolean isEnabled();
}
