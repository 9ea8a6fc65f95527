// Stand-in for Google Play services' ConnectionResult: why a connection failed. On this device
// Play services is missing, so no result carries a resolution.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult
{
  public static final int SERVICE_MISSING = 1;

  private final int errorCode;

  public ConnectionResult(int errorCode)
  {
    this.errorCode = errorCode;
  }

  public int getErrorCode()
  {
    return errorCode;
  }

  public boolean hasResolution()
  {
    return false;
  }

  /** With no resolution there is nothing to start. */
  public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException
  {
  }

  @Override
  public String toString()
  {
    return "ConnectionResult{errorCode=" + errorCode + ", resolution=null}";
  }
}
