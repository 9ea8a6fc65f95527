/*
 * Returns the platform Icon's type constant, which tells how it holds its image.
 */
package drawable.compat;

import android.graphics.drawable.Icon;

public final class IconTypeHelper {
    public static int getType(Icon icon) {
        return icon.getType();
    }
}
