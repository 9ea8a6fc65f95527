/*
 * Builds an adaptive-bitmap Icon that loads its image from a content Uri.
 */
package drawable.compat;

import android.graphics.drawable.Icon;
import android.net.Uri;

public final class AdaptiveUriIconHelper {
    public static Icon createAdaptiveIconFromUri(Uri uri) {
        return Icon.createWithAdaptiveBitmapContentUri(uri);
    }
}
