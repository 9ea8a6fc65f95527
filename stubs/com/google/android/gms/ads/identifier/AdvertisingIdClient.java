// Stand-in for Play services' AdvertisingIdClient on a device without Play services: asking for
// the advertising ID fails, as it does there.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient
{
  public static final class Info
  {
    private final String id;
    private final boolean limitAdTrackingEnabled;

    public Info(String id, boolean limitAdTrackingEnabled)
    {
      this.id = id;
      this.limitAdTrackingEnabled = limitAdTrackingEnabled;
    }

    public String getId()
    {
      return id;
    }

    public boolean isLimitAdTrackingEnabled()
    {
      return limitAdTrackingEnabled;
    }
  }

  public static Info getAdvertisingIdInfo(Context context) throws IOException
  {
    throw new IOException("Google Play services is not available on this device");
  }
}
