/*
 * Reads the package name of the resource behind a platform Icon.
 */
package drawable.compat;

import android.graphics.drawable.Icon;

public final class IconResPackageHelper {
    public static String getResPackage(Icon icon) {
        return icon.getResPackage();
    }
}
