/*
 * Thin wrapper over one SharedPreferences: the typed getters read from it directly, and each put
 * method writes one key and applies it asynchronously. Level, XP and cash are read from and
 * written to Game's static state, not to these preferences.
 */
package net.zallerex.weedfirm;

import android.content.SharedPreferences;

public class UserProfile {
    public final SharedPreferences preferences;

    public UserProfile(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Adds the same amount to both the total cash and the desk cash, so a bonus of 50 raises each
     * by 50.
     */
    public void addBonusCash(int amount) {
        Game.setCash(Game.getCash() + amount);
        Game.setDeskCash(Game.getDeskCash() + amount);
    }

    public String getString(String key, String defVal) {
        return preferences.getString(key, defVal);
    }

    public int getInt(String key, int defVal) {
        return preferences.getInt(key, defVal);
    }

    public boolean getBoolean(String key, boolean defVal) {
        return preferences.getBoolean(key, defVal);
    }

    /**
     * The int default is widened to long.
     */
    public long getLong(String key, int defVal) {
        return preferences.getLong(key, defVal);
    }

    public SharedPreferences.Editor edit() {
        return preferences.edit();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Stored under a fixed key; getPendingDeepLink() returns null until a link has been set.
     */
    public void setPendingDeepLink(String uri) {
        putString("PENDING_DEEP_LINK", uri);
    }

    public String getPendingDeepLink() {
        return getString("PENDING_DEEP_LINK", null);
    }

    public int getLevel() {
        return Game.getLevel();
    }

    public int getXP() {
        return Game.getXP();
    }
}
