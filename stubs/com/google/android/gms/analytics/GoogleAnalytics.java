// Stand-in for Google Analytics (Play services): activity reports go nowhere.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics
{
  private static final GoogleAnalytics instance = new GoogleAnalytics();

  private GoogleAnalytics()
  {
  }

  public static GoogleAnalytics getInstance(Context context)
  {
    return instance;
  }

  public void reportActivityStart(Activity activity)
  {
  }

  public void reportActivityStop(Activity activity)
  {
  }
}
