/*
 * Reads the resource id stored in a platform Icon.
 */
package drawable.compat;

import android.graphics.drawable.Icon;

public final class IconResIdHelper {
    public static int getResId(Icon icon) {
        return icon.getResId();
    }
}
