// Stand-in for the AppsFlyer SDK: keeps each in-app event it is given (name and values) instead of
// sending it.
package com.appsflyer;

import android.content.Context;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib
{
  private static final AppsFlyerLib instance = new AppsFlyerLib();

  /** Each logged event, in order: its name and its values. */
  public final List<Map.Entry<String, Map<String, Object>>> events = new ArrayList<>();

  private AppsFlyerLib()
  {
  }

  public static AppsFlyerLib getInstance()
  {
    return instance;
  }

  public void logEvent(Context context, String eventName, Map<String, Object> eventValues)
  {
    events.add(new AbstractMap.SimpleImmutableEntry<>(eventName, eventValues));
  }
}
