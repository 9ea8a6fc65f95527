/*
 * Wraps a Context so its resources use a density chosen by the app rather than the one the system
 * reports. wrap first calls applyOrientation, which fixes an orientation from preferences or the
 * isTablet resource, records the matching requestedOrientation and hands one screen side to
 * selectDensity; it then calls updateConfig, which writes the chosen bucket into the base
 * Resources. Because getResources and getAssets rerun updateConfig on each call, a density that
 * differs from the bucket is overwritten at the next lookup.
 */
package net.zallerex.weedfirm.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.thumbspire.weedfirmRP.R;

import app.adunit.config.AdConfig;

/**
 * Force ignore system configuration
 */
public class WrappedContext extends ContextWrapper {
    /**
     * Null until selectDensity runs; while null, updateConfig leaves the system density alone.
     */
    public AdConfig densityBucket = null;
    /**
     * Unspecified until applyOrientation sets it.
     */
    public int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public WrappedContext(Context base) {
        super(base);
    }

    /**
     * Order matters: updateConfig does nothing until applyOrientation has set densityBucket, so
     * reversing the calls would leave the system density in place.
     */
    public static WrappedContext wrap(Context base, SharedPreferences preferences) {
        WrappedContext context = new WrappedContext(base);
        context.applyOrientation(base, preferences);
        context.updateConfig();
        return context;
    }

    public final void applyOrientation(Context context, SharedPreferences preferences) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Configuration cfg = context.getResources().getConfiguration();
        // Undefined means no orientation is stored yet. The first choice is based on isTablet and
        // saved, so later launches keep it.
        int orientation = preferences.getInt("orientation", Configuration.ORIENTATION_UNDEFINED);
        if (orientation == Configuration.ORIENTATION_UNDEFINED) {
            orientation = context.getResources().getBoolean(R.bool.isTablet)
                    ? Configuration.ORIENTATION_LANDSCAPE
                    : Configuration.ORIENTATION_PORTRAIT;
            // apply() saves in the background, but the value can be read back from these
            // preferences at once.
            preferences.edit().putInt("orientation", orientation).apply();
        }
        // Any stored value other than landscape, portrait included, takes the portrait branch.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            int desiredHeight = dm.heightPixels;
            int desiredWidth = dm.widthPixels;
            // Landscape passes the shorter side: a 1080 × 2400 screen gives 1080, which is above
            // 1056 and so picks 2.0 / 320.
            if (desiredHeight > desiredWidth) {
                int swap = desiredHeight;
                desiredHeight = desiredWidth;
                desiredWidth = swap;
            }
            selectDensity(dm, cfg, desiredHeight, desiredWidth);
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            int desiredHeight = dm.heightPixels;
            int desiredWidth = dm.widthPixels;
            // Portrait passes the longer side instead, so the same 1080 × 2400 screen gives 2400
            // and picks 3.5 / 560; equal sides swap with no effect.
            if (!(desiredHeight > desiredWidth)) {
                int swap = desiredHeight;
                desiredHeight = desiredWidth;
                desiredWidth = swap;
            }
            selectDensity(dm, cfg, desiredHeight, desiredWidth);
        }
    }

    /**
     * Only the first argument picks the bucket. Each limit is about 704 × density, e.g. 1000 falls
     * under 1056 and gives 1.5 / 240.
     */
    public final void selectDensity(DisplayMetrics dm, Configuration cfg, int desiredHeight, int desiredWidth) {
        // Each bound is inclusive, so exactly 352 still gives 0.625 / 100, and anything above 2816
        // falls through to 4.5 / 720.
        if (desiredHeight <= 352.0f) {
            densityBucket = new AdConfig(0.625f, 100);
        } else if (desiredHeight <= 528.0f) {
            densityBucket = new AdConfig(0.75f, 120);
        } else if (desiredHeight <= 704.0f) {
            densityBucket = new AdConfig(1.0f, 160);
        } else if (desiredHeight <= 1056.0f) {
            densityBucket = new AdConfig(1.50f, 240);
        } else if (desiredHeight <= 1408.0f) {
            densityBucket = new AdConfig(2.0f, 320);
        } else if (desiredHeight <= 1760.0f) {
            densityBucket = new AdConfig(2.5f, 400);
        } else if (desiredHeight <= 2112.0f) {
            densityBucket = new AdConfig(3.0f, 480);
        } else if (desiredHeight <= 2464.0f) {
            densityBucket = new AdConfig(3.5f, 560);
        } else if (desiredHeight <= 2816.0f) {
            densityBucket = new AdConfig(4.0f, 640);
        } else {
            densityBucket = new AdConfig(4.5f, 720);
        }
    }

    @Override
    public AssetManager getAssets() {
        // Reapplies the bucket first so assets are read under the chosen density.
        updateConfig();
        return super.getAssets();
    }

    @Override
    public Resources getResources() {
        // Runs on every call; when the values already match, updateConfig changes nothing.
        updateConfig();
        return super.getResources();
    }

    public void updateConfig() {
        if (densityBucket != null) {
            // Uses super.getResources(), since this class's getResources() calls updateConfig
            // again and would recurse without end.
            Resources sup = super.getResources();
            DisplayMetrics dm = sup.getDisplayMetrics();
            Configuration cfg = sup.getConfiguration();
            boolean changed = cfg.densityDpi != densityBucket.densityDpi;
            // A mismatch in either the metrics or the configuration triggers a rewrite of both.
            if (dm.densityDpi != densityBucket.densityDpi || changed) {
                dm.density = dm.scaledDensity = densityBucket.density;
                dm.densityDpi = densityBucket.densityDpi;
                cfg.densityDpi = densityBucket.densityDpi;
                // Pushes the edited configuration and metrics back into the Resources so later
                // lookups use the bucket's density.
                sup.updateConfiguration(cfg, dm);
            }
        }
    }
}
