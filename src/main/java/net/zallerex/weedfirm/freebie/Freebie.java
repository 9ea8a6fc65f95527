/*
 * Lists the freebie kinds and builds four preference key strings per constant from its name, so
 * each kind stores its shown count, last shown time, unpaid count and show requests under keys of
 * its own.
 */
package net.zallerex.weedfirm.freebie;

public enum Freebie {
    START_AD,
    APP_AD,
    AD_FOR_CASH,
    AD_FOR_ITEM,
    SHARE_FOR_CASH;

    final public String shownCountKey = name() + "_FREEBIE_SHOWN_COUNT_KEY";
    final public String lastShownTimeKey = name() + "_FREEBIE_LAST_SHOWN_TIME_MS_KEY";
    final public String unpaidCountKey = name() + "_FREEBIE_UNPAYED_COUNT_KEY";
    final public String showRequestKey = name() + "_FREEBIE_SHOW_REQUEST_KEY";

    /**
     * Returns a new array on each call, in declaration order, the same order values() gives.
     */
    public static Freebie[] getAllFreebies() {
        return new Freebie[] {START_AD, APP_AD, AD_FOR_CASH, AD_FOR_ITEM, SHARE_FOR_CASH};
    }
}
