/*
 * Holds one preference key name as a shared string constant.
 */
package net.zallerex.weedfirm;

public class PreferenceKeys
{
  public static final String LOCAL_APP_STARTED_KEY = "WEED_FIRM_APP_STARTED";
}
