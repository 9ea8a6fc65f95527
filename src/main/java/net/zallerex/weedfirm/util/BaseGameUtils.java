package net.zallerex.weedfirm.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Sign-in helpers for Play Games: start the resolution of a failed connection, or tell the player
 * that signing in failed.
 */
public class BaseGameUtils {

    /**
     * Shows the error for a sign-in activity that came back with a failure.
     */
    public static void showActivityResultError(Activity activity, int requestCode, int resultCode, int errorStringRes) {
        showError(activity, activity.getString(errorStringRes));
    }

    /**
     * Returns true when a resolution was started; its result comes back to the activity's
     * onActivityResult with requestCode. Otherwise shows fallbackMsg and returns false.
     */
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult result, int requestCode, String fallbackMsg) {
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, requestCode);
                return true;
            } catch (IntentSender.SendIntentException e) {
                // The resolution could not start: connect again for a fresh result.
                client.connect();
                return false;
            }
        }
        showError(activity, fallbackMsg);
        return false;
    }

    public static void showError(Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message).setNeutralButton(android.R.string.ok, null).create().show();
    }
}
