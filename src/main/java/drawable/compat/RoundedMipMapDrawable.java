/*
 * Extends the support library's rounded bitmap drawable so that mipmap requests go straight to the
 * bitmap and the view outline follows the rounded corners.
 */
package drawable.compat;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.graphics.Rect;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;

/**
 * A rounded bitmap drawable with mipmap support and a rounded outline.
 */
@RequiresApi(21)
public class RoundedMipMapDrawable extends RoundedBitmapDrawable {
    public RoundedMipMapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    @Override
    public void b(int gravity, int w, int h, Rect inset, Rect outRect) {
        // Positions a w × h box inside inset by gravity, with layout direction 0, which is
        // left-to-right.
        Gravity.apply(gravity, w, h, inset, outRect, 0);
    }

    @Override
    public void setMipMap(boolean hasMipMap) {
        final Bitmap bitmap = a;
        // With no bitmap the call does nothing and nothing is redrawn.
        if (bitmap != null) {
            bitmap.setHasMipMap(hasMipMap);
            // Redraws so the new mipmap setting takes effect.
            invalidateSelf();
        }
    }

    @Override
    public boolean hasMipMap() {
        final Bitmap bitmap = a;
        // Reports false when there is no bitmap.
        return bitmap != null && bitmap.hasMipMap();
    }

    @Override
    public void getOutline(@NonNull Outline outline) {
        e();
        outline.setRoundRect(h, getCornerRadius());
    }
}
