/*
 * Stores per-freebie limits in the user profile under the Freebie keys. canShow reads them, first
 * clearing a daily count once more than a day has passed. registerShowing records a showing and
 * zeroes the requests, and registerShowRequest counts ad requests under APP_AD's key. App ads need
 * more requests than the frequency plus an elapsed cooldown, and other kinds cap a daily count.
 */
package net.zallerex.weedfirm.freebie;

import android.text.format.DateUtils;

import net.zallerex.weedfirm.Game;
import net.zallerex.weedfirm.UserProfile;

public class Limits {

    public final UserProfile userProfile;

    public Limits(UserProfile userProfile) {
        this.userProfile = userProfile;
    }

    public boolean canShow(Freebie freebie) {
        boolean result = false;

        long showRequested = userProfile.getLong(freebie.showRequestKey, 0);

        long currentTime = System.currentTimeMillis();
        // The -1 default makes delta about the current epoch time when no showing was ever
        // recorded, so the cooldown and expiry checks pass.
        long lastShownTimeRecord = userProfile.getLong(freebie.lastShownTimeKey, -1); // in milliseconds
        long delta = currentTime - lastShownTimeRecord;
        resetCountIfExpired(freebie, delta);
        long shownCount = userProfile.getLong(freebie.shownCountKey, 0);

        switch (freebie) {
            case START_AD:
            case APP_AD:
                int requestCount = getAdsFrequency();
                int skipTime = getAdsCooldownSec() * 1000;
                // With the defaults of 5 and 60, the 6th request passes, and only if more than
                // 60000 ms have gone by.
                result = showRequested > requestCount && delta > skipTime;
                break;
            case SHARE_FOR_CASH:
                result = shownCount < Game.MAX_SHARES_PER_DAY;
                break;
            case AD_FOR_CASH:
                result = shownCount < 100;
                break;
            case AD_FOR_ITEM:
                result = true;
        }

        return result;
    }

    public void registerShowing(Freebie freebie) {
        long shownCount = userProfile.getLong(freebie.shownCountKey, 0);
        // All three values are written in one edit, and clearing the requests restarts the
        // frequency count.
        userProfile.edit().putLong(freebie.shownCountKey, shownCount + 1).
                putLong(freebie.lastShownTimeKey, System.currentTimeMillis()).
                putLong(freebie.showRequestKey, 0).apply();
    }

    public void setAppAdLimits(int frequency, int skipTime) {
        userProfile.edit().
                putInt("APP_ADS_ATTEMPT_INTERVAL", frequency).
                putInt("APP_ADS_COOL_DOWN_SECONDS", skipTime).apply();
    }

    public final void resetCountIfExpired(Freebie freebie, long timeDiff) {
        switch (freebie) {
            case START_AD:
            case APP_AD:
                break;
            default:
                // The window runs from the last showing, not from the calendar day. A showing 25
                // hours ago clears the count.
                if (timeDiff > DateUtils.DAY_IN_MILLIS) {
                    userProfile.putLong(freebie.shownCountKey, 0);
                }
        }
    }

    public void registerShowRequest(Freebie freebie) {
        switch (freebie) {
            case START_AD:
            case APP_AD:
                // START_AD shares APP_AD's counter, matching canShow in FreebieManager.
                long showRequested = userProfile.getLong(Freebie.APP_AD.showRequestKey, 0);
                userProfile.putLong(Freebie.APP_AD.showRequestKey, showRequested + 1);
                break;
            default:
        }
    }

    public void resetAppAdCooldown() {
        resetAppAdCooldown(userProfile);
    }

    public int getAdsCooldownSec() {
        return userProfile.getInt("APP_ADS_COOL_DOWN_SECONDS", 60);
    }

    public int getAdsFrequency() {
        return userProfile.getInt("APP_ADS_ATTEMPT_INTERVAL", 5);
    }

    public static void resetAppAdCooldown(UserProfile userProfile) {
        userProfile.putLong(Freebie.APP_AD.lastShownTimeKey, System.currentTimeMillis());
    }
}
