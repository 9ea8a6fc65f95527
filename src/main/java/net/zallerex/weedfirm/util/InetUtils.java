package net.zallerex.weedfirm.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class InetUtils {

    /**
     * Opens the link in whatever app handles it, a browser for web links.
     */
    public static void OpenRef(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
