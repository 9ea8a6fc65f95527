package app.adunit.config;

/**
 * Holds two fixed values; neither is range-checked here.
 */
public class AdConfig {
    public final float ratio;
    public final int count;

    public AdConfig(float ratio, int count) {
        this.ratio = ratio;
        this.count = count;
    }
}
