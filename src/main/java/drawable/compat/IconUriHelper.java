/*
 * Returns the Uri that a platform Icon loads its image from.
 */
package drawable.compat;

import android.graphics.drawable.Icon;
import android.net.Uri;

public final class IconUriHelper {
    public static Uri getUri(Icon icon) {
        return icon.getUri();
    }
}
