// Stand-in for the deltaDNA SDK's Settings: the flags the game sets, kept as given.
package com.deltadna.android.sdk.helpers;

public class Settings
{
  public boolean debugMode;
  public boolean onInitSendGameStartedEvent = true;
  public boolean onInitSendClientDeviceEvent = true;
  public boolean onFirstRunSendNewPlayerEvent = true;

  public void setDebugMode(boolean debugMode)
  {
    this.debugMode = debugMode;
  }

  public void setOnInitSendGameStartedEvent(boolean send)
  {
    onInitSendGameStartedEvent = send;
  }

  public void setOnInitSendClientDeviceEvent(boolean send)
  {
    onInitSendClientDeviceEvent = send;
  }

  public void setOnFirstRunSendNewPlayerEvent(boolean send)
  {
    onFirstRunSendNewPlayerEvent = send;
  }
}
