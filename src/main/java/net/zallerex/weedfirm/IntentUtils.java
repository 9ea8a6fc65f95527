package net.zallerex.weedfirm;

import android.content.Context;
import android.content.Intent;

import com.thumbspire.weedfirmRP.R;

public class IntentUtils {

    /**
     * A chooser to share the game as text, or null where no app can share. It has no side
     * effects, so callers may ask twice.
     */
    public static Intent getShareChooser(Context context) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + " " + Game.googlePlayUrl);
        if (context.getPackageManager().queryIntentActivities(share, 0).isEmpty()) {
            return null;
        }
        return Intent.createChooser(share, context.getString(R.string.app_name));
    }
}
