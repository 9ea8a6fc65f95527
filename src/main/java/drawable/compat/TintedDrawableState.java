/*
 * Holds the shareable state of a tinted wrapper drawable: the wrapped drawable's constant state,
 * the tint list and mode, and a configuration mask. newDrawable turns this state into a fresh
 * wrapper, choosing the class by platform level.
 */
package drawable.compat;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class TintedDrawableState extends Drawable.ConstantState {
    public int changingConfigurations;
    public Drawable.ConstantState drawableState;
    public ColorStateList tintList = null;
    public PorterDuff.Mode tintMode = TintedDrawableFallback.defaultTintMode;

    /**
     * A null source leaves the defaults: no wrapped state, no tint list, the fallback's default
     * mode and a zero mask; otherwise the same object references are shared, not deep-copied.
     */
    public TintedDrawableState(@Nullable TintedDrawableState other) {
        if (other != null) {
            changingConfigurations = other.changingConfigurations;
            drawableState = other.drawableState;
            tintList = other.tintList;
            tintMode = other.tintMode;
        }
    }

    @Override
    public int getChangingConfigurations() {
        // ORs in the wrapped state's mask, e.g. 0x1 | 0x4 gives 0x5; with no wrapped state only
        // this mask counts.
        return changingConfigurations |
                (drawableState == null ? 0 :
                        drawableState.getChangingConfigurations());
    }

    @NonNull
    @Override
    public Drawable newDrawable() {
        return newDrawable(null);
    }

    @NonNull
    @Override
    public Drawable newDrawable(@Nullable Resources res) {
        // Level 21 and above get TintedDrawableApi21 and older levels TintedDrawableFallback; both
        // receive this state and res, which is null when called from the no-argument overload.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                new TintedDrawableApi21(this, res) :
                new TintedDrawableFallback(this, res));
    }

    public boolean hasDrawableState() {
        return drawableState != null;
    }
}
