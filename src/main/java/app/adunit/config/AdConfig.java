/*
 * Holds a float density and an int densityDpi, both fixed at construction.
 */
package app.adunit.config;

public class AdConfig {
    public final float density;
    public final int densityDpi;

    public AdConfig(float density, int densityDpi) {
        this.density = density;
        this.densityDpi = densityDpi;
    }
}
